// Stand-in for the IDE platform's DeployToServerRunConfiguration: a run configuration deploying a source to a named server.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;

public class DeployToServerRunConfiguration<S extends ServerConfiguration, D extends DeploymentConfiguration>
  extends RunConfigurationBase<Object> {
  private String myServerName;
  private DeploymentSource myDeploymentSource;
  private D myDeploymentConfiguration;

  protected DeployToServerRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  public String getServerName() { return myServerName; }

  public void setServerName(String serverName) { myServerName = serverName; }

  public DeploymentSource getDeploymentSource() { return myDeploymentSource; }

  public void setDeploymentSource(DeploymentSource deploymentSource) { myDeploymentSource = deploymentSource; }

  public D getDeploymentConfiguration() { return myDeploymentConfiguration; }

  public void setDeploymentConfiguration(D deploymentConfiguration) { myDeploymentConfiguration = deploymentConfiguration; }

  /** Running deploys the source with its deployment configuration to the named server. */
  @Override
  public com.intellij.execution.configurations.RunProfileState getState(com.intellij.execution.Executor executor,
                                                                        com.intellij.execution.runners.ExecutionEnvironment environment) {
    return new com.intellij.remoteServer.impl.runtime.DeployToServerState(this, environment);
  }

  /**
   * The stored server name ({@code server-name}) and the deployment configuration's settings (the {@code <settings>}
   * under {@code <deployment>}), loaded into the deployment configuration made by the factory.
   */
  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void readExternal(@org.jetbrains.annotations.NotNull org.jdom.Element element) {
    // Only the server name and deployment settings are read here, and the deployment source stays
    // as the factory set it, unlike the IDE, which also restores the source from the stored
    // element.
    String serverName = element.getAttributeValue("server-name");
    if (serverName != null) myServerName = serverName;
    org.jdom.Element deployment = element.getChild("deployment");
    org.jdom.Element settings = deployment == null ? null : deployment.getChild("settings");
    if (settings != null && myDeploymentConfiguration instanceof com.intellij.remoteServer.configuration.deployment.DeploymentConfigurationBase base) {
      base.loadState(com.intellij.util.xmlb.XmlSerializer.deserialize(settings, base.getClass()));
    }
  }

  public String suggestedName() { return myDeploymentSource == null ? null : myDeploymentSource.getPresentableName(); }
}
