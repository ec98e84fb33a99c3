// Stand-in for the IDE platform's RemoteAgent (remote-servers agent runtime), which the devc class-path probe names.
package com.intellij.remoteServer.agent;

/**
 * An agent that the IDE runs to reach a remote server.
 */
public interface RemoteAgent {
}
