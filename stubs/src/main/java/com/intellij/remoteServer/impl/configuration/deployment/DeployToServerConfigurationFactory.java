// Stand-in for the IDE platform's factory of deployment run configurations: one per singleton deployment source type.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurator;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.configuration.deployment.SingletonDeploymentSourceType;
import org.jetbrains.annotations.NotNull;

public class DeployToServerConfigurationFactory extends ConfigurationFactory {
  private final DeployToServerConfigurationType<?> myType;
  private final SingletonDeploymentSourceType mySourceType;

  public DeployToServerConfigurationFactory(DeployToServerConfigurationType<?> type, SingletonDeploymentSourceType sourceType) {
    super(type);
    myType = type;
    mySourceType = sourceType;
  }

  public SingletonDeploymentSourceType getSourceType() { return mySourceType; }

  @Override
  public @NotNull String getId() { return mySourceType.getId(); }

  @Override
  public @NotNull String getName() { return mySourceType.getPresentableName(); }

  /** A configuration deploying the type's single source, with the server type's default deployment configuration. */
  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
    DeployToServerRunConfiguration configuration = new DeployToServerRunConfiguration(project, this, "");
    DeploymentSource source = mySourceType.getSingletonSource();
    DeploymentConfigurator<?, ?> configurator = myType.getServerType().createDeploymentConfigurator(project);
    configuration.setDeploymentSource(source);
    configuration.setDeploymentConfiguration((DeploymentConfiguration)configurator.createDefaultConfiguration(source));
    return configuration;
  }

  /** A new configuration of its own (the template's deployment configuration is not shared). */
  @Override
  public @NotNull RunConfiguration createConfiguration(String name, @NotNull RunConfiguration template) {
    // Only the template's project is read here, and none of its other settings are copied. The
    // platform's ConfigurationFactory default instead clones the template and renames the clone.
    RunConfiguration configuration = createTemplateConfiguration(template.getProject());
    configuration.setName(name);
    return configuration;
  }
}
