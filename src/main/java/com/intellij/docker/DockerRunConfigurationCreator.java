/*
 * Builds temporary Docker deploy-to-server run configurations, shows them in the run configuration
 * dialog, and, when the dialog is accepted, adds and selects them in the project's RunManager and
 * runs them with the creator's executor. The main path is setupAndFireDeployment, then
 * createConfiguration, then openForEditingAndExecute, which calls editConfiguration,
 * rememberConfiguration and executeConfiguration in that order. The source-type overload of
 * createConfiguration first tries the deployment configuration stored in the project's run
 * configuration template. If that gives null, it builds a default configuration instead. All
 * configuration storage goes through the RunManager of the project held by the creator.
 */
package com.intellij.docker;

import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.execution.Executor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.RunDialog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerConfigurationType;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfigurationExtensionsManager;

import java.util.Optional;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerRunConfigurationCreator {
  private final Project myProject;
  /**
   * May be null: the dialog then gets a null executor, and executeConfiguration runs nothing,
   * although the settings are still stored.
   */
  private final @Nullable Executor myExecutor;

  public DockerRunConfigurationCreator(@NotNull Project project) {
    // Uses the platform's standard Run executor, so accepted configurations are started in plain
    // run mode.
    this(project, DefaultRunExecutor.getRunExecutorInstance());
  }

  public DockerRunConfigurationCreator(@NotNull Project project, @Nullable Executor executor) {
    myProject = project;
    myExecutor = executor;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public void setupAndFireDeployment(@NotNull DeploymentSource deploymentSource, @NotNull DockerDeploymentConfiguration deploymentConfiguration, @Nullable RemoteServer server) {
    RunnerAndConfigurationSettings settings = createConfiguration(deploymentSource, deploymentConfiguration, server);
    openForEditingAndExecute(settings, DockerBundle.message("DockerRunConfigurationCreator.editConfiguration.title.new"));
  }

  public void openForEditingAndExecute(@NotNull RunnerAndConfigurationSettings settings, @NotNull @Nls String title) {
    // The configuration is added to the RunManager only when the dialog returns true. It is added
    // and selected before it is executed.
    if (editConfiguration(settings, title)) {
      rememberConfiguration(settings);
      executeConfiguration(settings);
    }
  }

  public void rememberConfiguration(@NotNull RunnerAndConfigurationSettings settings) {
    RunManager runManager = getRunManager();
    runManager.addConfiguration(settings);
    runManager.setSelectedConfiguration(settings);
  }

  public void setSelectedConfiguration(@NotNull RunnerAndConfigurationSettings settings) {
    getRunManager().setSelectedConfiguration(settings);
  }

  public void executeConfiguration(@NotNull RunnerAndConfigurationSettings settings) {
    // With a null executor the configuration stays added and selected but is not started.
    if (myExecutor != null) {
      ProgramRunnerUtil.executeConfiguration(settings, myExecutor);
    }
  }

  public boolean editConfiguration(@NotNull RunnerAndConfigurationSettings settings, @NotNull @Nls String title) {
    return RunDialog.editConfiguration(myProject, settings, title, myExecutor);
  }

  public @NotNull RunnerAndConfigurationSettings createConfiguration(@NotNull DockerSingletonDeploymentSourceType sourceType,
                                                                     @Nullable VirtualFile file,
                                                                     @Nullable RemoteServer<?> docker) {
    // This assertion only fires when Java assertions are enabled, so callers must not pass a
    // non-Docker server.
    assert docker == null || docker.getType() == DockerCloudType.getInstance() : "Docker expected: " + docker.getType();
    final DeploymentSource deploymentSource = sourceType.getSingletonSource();
    // The template's deployment configuration comes first. orElseGet builds the default
    // configuration only when the template yields null.
    final DockerDeploymentConfiguration deploymentConfiguration =
      Optional.ofNullable(createDeploymentConfigurationFromTemplate(sourceType)).orElseGet(
        () -> DockerCloudType.getInstance().createDeploymentConfigurator(myProject).createDefaultConfiguration(deploymentSource)
      );
    // Runs after the configuration is chosen, so the given file is applied to the template or
    // default configuration alike.
    DockerDeploymentConfigurationUtilsKt.setSourceFile(myProject, deploymentConfiguration, file);
    return createConfiguration(deploymentSource, deploymentConfiguration, docker);
  }

  public @NotNull RunnerAndConfigurationSettings createConfiguration(@NotNull DeploymentSource deploymentSource,
                                                                     @NotNull DockerDeploymentConfiguration deploymentConfiguration,
                                                                     @Nullable RemoteServer<?> server) {
    DeployToServerConfigurationType<DockerCloudConfiguration> configurationType = DockerCloudType.getRunConfigurationType();

    // The factory is chosen by the deployment source's type, so each source type gets its own kind
    // of run configuration.
    ConfigurationFactory factory = configurationType.getFactoryForType(deploymentSource.getType());

    RunnerAndConfigurationSettings settings = getRunManager().createConfiguration(configurationType.getDisplayName(), factory);
    // Settings start out temporary. A caller that keeps them, for example through
    // rememberConfiguration, decides whether they persist.
    settings.setTemporary(true);

    //noinspection unchecked
    DeployToServerRunConfiguration<?, DockerDeploymentConfiguration> runConfiguration =
      (DeployToServerRunConfiguration<?, DockerDeploymentConfiguration>)settings.getConfiguration();

    // Without a server, the server name keeps whatever value the factory gave it.
    if (server != null) runConfiguration.setServerName(server.getName());
    runConfiguration.setDeploymentSource(deploymentSource);

    runConfiguration.setDeploymentConfiguration(deploymentConfiguration);
    // The suggested name is passed through suggestConfigurationName so it does not clash with
    // existing Docker deployment configurations.
    runConfiguration.setName(suggestConfigurationName(runConfiguration.suggestedName()));

    DeployToServerRunConfigurationExtensionsManager extensionsManager = DeployToServerRunConfigurationExtensionsManager.getInstance();
    // Extensions run last, so they see the source, deployment configuration and name already set.
    extensionsManager.extendCreatedConfiguration(runConfiguration);
    return settings;
  }

  /**
   * Repeats the factory lookup of createConfiguration, so the template found here matches the
   * configurations it creates.
   */
  private static ConfigurationFactory getConfigurationFactory(@NotNull DockerSingletonDeploymentSourceType sourceType) {
    DeploymentSource deploymentSource = sourceType.getSingletonSource();
    DeployToServerConfigurationType<DockerCloudConfiguration> configurationType = DockerCloudType.getRunConfigurationType();
    return configurationType.getFactoryForType(deploymentSource.getType());
  }

  public @Nullable DockerDeploymentConfiguration createDeploymentConfigurationFromTemplate(@NotNull DockerSingletonDeploymentSourceType sourceType) {
    RunnerAndConfigurationSettings settings = getRunManager().getConfigurationTemplate(getConfigurationFactory(sourceType));
    settings.setTemporary(true);

    //noinspection unchecked
    DeployToServerRunConfiguration<?, DockerDeploymentConfiguration> config =
      (DeployToServerRunConfiguration<?, DockerDeploymentConfiguration>)settings.getConfiguration().clone();

    return config.getDeploymentConfiguration();
  }

  public String suggestConfigurationName(String nameHint) {
    return getRunManager().suggestUniqueName(nameHint, DockerCloudType.getRunConfigurationType());
  }

  private RunManager getRunManager() {
    return RunManager.getInstance(myProject);
  }
}
