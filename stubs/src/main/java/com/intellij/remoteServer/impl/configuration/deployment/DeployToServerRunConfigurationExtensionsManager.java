// Stand-in for the IDE platform's DeployToServerRunConfigurationExtensionsManager: lets extensions adjust a new deployment configuration.
package com.intellij.remoteServer.impl.configuration.deployment;

public class DeployToServerRunConfigurationExtensionsManager {
  private static final DeployToServerRunConfigurationExtensionsManager ourInstance = new DeployToServerRunConfigurationExtensionsManager();

  public static DeployToServerRunConfigurationExtensionsManager getInstance() { return ourInstance; }

  public void extendCreatedConfiguration(DeployToServerRunConfiguration<?, ?> runConfiguration) { }
}
