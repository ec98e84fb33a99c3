// Stand-in for the IDE platform's DeployToServerConfigurationType: the run configuration type of a server type.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType;

public class DeployToServerConfigurationType<S extends ServerConfiguration> implements ConfigurationType {
  private final ServerType<S> myServerType;

  public DeployToServerConfigurationType(ServerType<S> serverType) { myServerType = serverType; }

  public ServerType<S> getServerType() { return myServerType; }

  @Override
  public String getDisplayName() { return myServerType.getDeploymentConfigurationTypePresentableName(); }

  @Override
  public String getId() { return myServerType.getId() + "-deploy"; }

  @Override
  public javax.swing.Icon getIcon() { return myServerType.getIcon(); }

  private java.util.List<DeployToServerConfigurationFactory> myFactories;

  /** One factory per singleton deployment source type of the server type. */
  @Override
  public synchronized ConfigurationFactory[] getConfigurationFactories() {
    if (myFactories == null) {
      myFactories = new java.util.ArrayList<>();
      for (var sourceType : myServerType.getSingletonDeploymentSourceTypes()) {
        myFactories.add(new DeployToServerConfigurationFactory(this, sourceType));
      }
    }
    return myFactories.toArray(new ConfigurationFactory[0]);
  }

  public ConfigurationFactory getFactoryForType(DeploymentSourceType<?> sourceType) {
    for (ConfigurationFactory factory : getConfigurationFactories()) {
      if (((DeployToServerConfigurationFactory)factory).getSourceType().getId().equals(sourceType.getId())) return factory;
    }
    return null;
  }
}
