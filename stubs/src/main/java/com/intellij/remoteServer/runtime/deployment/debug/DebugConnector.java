// Stand-in for the IDE platform's DebugConnector: gets debug connection data from a deployed runtime and the launcher that uses it.
package com.intellij.remoteServer.runtime.deployment.debug;

public abstract class DebugConnector<D extends DebugConnectionData, R> {
  public abstract DebuggerLauncher<D> getLauncher();

  public abstract D getConnectionData(R runtime) throws DebugConnectionDataNotAvailableException;
}
