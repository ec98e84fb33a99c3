// Stand-in for the IDE platform's DebugConnectionData: what a debugger needs to attach to a deployment.
package com.intellij.remoteServer.runtime.deployment.debug;

public interface DebugConnectionData {
}
