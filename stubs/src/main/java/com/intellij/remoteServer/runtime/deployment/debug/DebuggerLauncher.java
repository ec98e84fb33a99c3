// Stand-in for the IDE platform's debugger launcher of a deployment: starts a debug session from connection data (no debugger here).
package com.intellij.remoteServer.runtime.deployment.debug;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.remoteServer.configuration.RemoteServer;

public interface DebuggerLauncher<D extends DebugConnectionData> {
  void startDebugSession(D info, ExecutionEnvironment executionEnvironment, RemoteServer<?> server) throws ExecutionException;
}
