// Stand-in for the IDE platform's DeployToServerState: running a deployment run configuration deploys its task to the named server.
package com.intellij.remoteServer.impl.runtime;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import org.jetbrains.annotations.NotNull;

public class DeployToServerState implements RunProfileState {
  /** How the IDE hands a task to the connection of a server; the host (standing in for the IDE) sets it. */
  public interface ServerDeployment {
    void deploy(RemoteServer<?> server, DeploymentTask<?> task) throws Exception;
  }

  private static volatile ServerDeployment ourDeployment;

  public static void setServerDeployment(ServerDeployment deployment) { ourDeployment = deployment; }

  private final DeployToServerRunConfiguration<?, ?> myConfiguration;
  private final ExecutionEnvironment myEnvironment;

  public DeployToServerState(DeployToServerRunConfiguration<?, ?> configuration, ExecutionEnvironment environment) {
    myConfiguration = configuration;
    myEnvironment = environment;
  }

  @Override
  public ExecutionResult execute(Executor executor, @NotNull ProgramRunner<?> runner) throws ExecutionException {
    String serverName = myConfiguration.getServerName();
    RemoteServer<?> server = null;
    for (RemoteServer<?> s : RemoteServersManager.getInstance().getServers()) {
      if (s.getName().equals(serverName)) server = s;
    }
    if (server == null) throw new ExecutionException("Server is not specified: " + serverName);
    if (ourDeployment == null) throw new ExecutionException("No deployment to servers is available");
    // The debug connector is always null here, so the task never reports debug mode even under the
    // debug executor, whereas the IDE passes one when debugging.
    DeploymentTask<DeploymentConfiguration> task = new DeploymentTaskImpl<>(myConfiguration.getDeploymentSource(),
                                                                            myConfiguration.getDeploymentConfiguration(),
                                                                            myConfiguration.getProject(), null, myEnvironment);
    try {
      ourDeployment.deploy(server, task);
    }
    catch (Exception e) {
      throw new ExecutionException(e.getMessage(), e);
    }
    return null;
  }
}
