// Stand-in for the IDE platform's DeployToServerConfigurationType: the run configuration type of a server type.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType;

public class DeployToServerConfigurationType<S extends ServerConfiguration> {
  private final ServerType<S> myServerType;

  public DeployToServerConfigurationType(ServerType<S> serverType) { myServerType = serverType; }

  public ServerType<S> getServerType() { return myServerType; }

  public String getDisplayName() { return myServerType.getDeploymentConfigurationTypePresentableName(); }

  public ConfigurationFactory getFactoryForType(DeploymentSourceType<?> sourceType) { return null; }
}
