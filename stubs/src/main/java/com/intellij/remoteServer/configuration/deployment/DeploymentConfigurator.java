// Stand-in for the IDE platform's DeploymentConfigurator: makes and names deployment configurations of a server type.
package com.intellij.remoteServer.configuration.deployment;

import com.intellij.remoteServer.configuration.ServerConfiguration;

public abstract class DeploymentConfigurator<D extends DeploymentConfiguration, S extends ServerConfiguration> {
  public abstract D createDefaultConfiguration(DeploymentSource source);

  public boolean isGeneratedConfigurationName(String name, DeploymentSource deploymentSource, D deploymentConfiguration) {
    return name.equals(deploymentSource.getPresentableName());
  }

  public String suggestConfigurationName(DeploymentSource deploymentSource, D deploymentConfiguration) {
    return deploymentSource.getPresentableName();
  }
}
