// Stand-in for the IDE platform's ServerConnector: connects to a server and hands back its runtime instance.
package com.intellij.remoteServer.runtime;

import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;

public abstract class ServerConnector<D extends DeploymentConfiguration> {
  public abstract void connect(ConnectionCallback<D> callback);

  public interface ConnectionCallback<D extends DeploymentConfiguration> {
    void connected(ServerRuntimeInstance<D> serverRuntimeInstance);

    void errorOccurred(String errorMessage);
  }
}
