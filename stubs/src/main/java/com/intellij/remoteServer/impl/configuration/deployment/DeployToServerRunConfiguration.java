// Stand-in for the IDE platform's DeployToServerRunConfiguration: a run configuration deploying a source to a named server.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.remoteServer.configuration.ServerConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;

public abstract class DeployToServerRunConfiguration<S extends ServerConfiguration, D extends DeploymentConfiguration> {
  private String myName;
  private String myServerName;
  private DeploymentSource myDeploymentSource;
  private D myDeploymentConfiguration;

  public String getName() { return myName; }

  public void setName(String name) { myName = name; }

  public String getServerName() { return myServerName; }

  public void setServerName(String serverName) { myServerName = serverName; }

  public DeploymentSource getDeploymentSource() { return myDeploymentSource; }

  public void setDeploymentSource(DeploymentSource deploymentSource) { myDeploymentSource = deploymentSource; }

  public D getDeploymentConfiguration() { return myDeploymentConfiguration; }

  public void setDeploymentConfiguration(D deploymentConfiguration) { myDeploymentConfiguration = deploymentConfiguration; }

  public String suggestedName() { return myDeploymentSource == null ? null : myDeploymentSource.getPresentableName(); }
}
