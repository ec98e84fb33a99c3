// Stand-in for the IDE platform's CloudAgentDeploymentConfig (remote-servers agent API), which the devc class-path probe names.
package com.intellij.remoteServer.agent.util;

/**
 * The configuration of a deployment made through a cloud agent.
 */
public interface CloudAgentDeploymentConfig {
}
