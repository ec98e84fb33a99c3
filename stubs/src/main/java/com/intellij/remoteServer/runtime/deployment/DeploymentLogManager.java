// Stand-in for the IDE platform's DeploymentLogManager: where a deployment writes its logs.
package com.intellij.remoteServer.runtime.deployment;

public interface DeploymentLogManager {
}
