// Stand-in for the IDE platform's ServerRuntimeInstance: a connected server that deploys tasks.
package com.intellij.remoteServer.runtime.deployment;

import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;

import java.util.Collection;

public abstract class ServerRuntimeInstance<D extends DeploymentConfiguration> {
  public abstract void deploy(DeploymentTask<D> task, DeploymentLogManager logManager, DeploymentOperationCallback callback);

  public abstract void computeDeployments(ComputeDeploymentsCallback callback);

  public abstract void disconnect();

  public interface DeploymentOperationCallback {
    default void succeeded() { }

    void errorOccurred(String errorMessage);
  }

  public interface ComputeDeploymentsCallback {
    default void succeeded() { }

    void errorOccurred(String errorMessage);
  }
}
