/*
 * Plugs Docker into the IDE's remote-server framework as a server type with id "docker". It
 * supplies display names, the icon, a default configuration, the settings page, the deployment
 * configurator and three fixed deployment source types. The connector it builds reports a
 * connection at once, but its runtime throws on any deploy or deployment query. getInstance finds
 * the registered extension, and getRunConfigurationType uses that instance to fetch the matching
 * run configuration type from the registrar, so both depend on the extension being registered.
 */
package com.intellij.docker;

import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType;
import com.intellij.docker.deploymentSource.DockerDeploymentConfigurator;
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType;
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.settings.DockerConnectionConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.RemoteServerConfigurable;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.deployment.SingletonDeploymentSourceType;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerConfigurationType;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerConfigurationTypesRegistrar;
import com.intellij.remoteServer.runtime.ServerConnector;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class DockerCloudType extends ServerType<DockerCloudConfiguration> {
  public static final String EMPTY_IMAGE_NAME = "<none>:<none>";

  public static DockerCloudType getInstance() {
    // Returns the instance registered on the server-type extension point rather than creating a
    // new object.
    return ServerType.EP_NAME.findExtension(DockerCloudType.class);
  }

  public DockerCloudType() {
    // This id names the server type in the framework; it is a separate string from the factory id
    // "Docker" returned below.
    super("docker");
  }

  @Override
  public @NotNull
  String getPresentableName() {
    return DockerBundle.message("DockerCloudType.presentable.name");
  }

  @Override
  public @NotNull
  String getDeploymentConfigurationTypePresentableName() {
    return DockerBundle.message("DockerCloudType.run.configuration.type.presentable.name");
  }

  @Override
  public @NotNull
  String getDeploymentConfigurationFactoryId() {
    return "Docker";
  }

  @Override
  public @NotNull Icon getIcon() {
    return DockerIcons.Docker;
  }

  @Override
  public @NotNull DockerCloudConfiguration createDefaultConfiguration() {
    return DockerCloudConfiguration.createDefault();
  }

  @Override
  @Deprecated
  public @NotNull RemoteServerConfigurable createServerConfigurable(@NotNull DockerCloudConfiguration configuration) {
    return new DockerConnectionConfigurable(configuration);
  }

  @Override
  public @NotNull DockerDeploymentConfigurator createDeploymentConfigurator(Project project) {
    return new DockerDeploymentConfigurator(project);
  }

  @Override
  public List<SingletonDeploymentSourceType> getSingletonDeploymentSourceTypes() {
    // The order is Dockerfile, image, then compose; Arrays.asList gives a fixed-size list, so
    // callers cannot add or remove entries.
    return Arrays.asList(DockerFileDeploymentSourceType.getInstance(),
                         DockerImageDeploymentSourceType.getInstance(),
                         DockerComposeDeploymentSourceType.getInstance());
  }

  @Override
  public boolean mayHaveProjectSpecificDeploymentSources() {
    // Returns false, so only the three singleton source types above are declared for this server
    // type.
    return false;
  }

  @Override
  @Deprecated
  public @NotNull ServerConnector<?> createConnector(@NotNull DockerCloudConfiguration configuration,
                                                     @NotNull ServerTaskExecutor asyncTasksExecutor) {
    // Raw ServerConnector type; connect calls back straight away without doing any real connection
    // work.
    return new ServerConnector() {
      @Override
      public void connect(@NotNull ConnectionCallback callback) {
        // The runtime handed back has no deployment support: both operations below throw
        // IllegalStateException, and disconnect does nothing, so closing it has no effect.
        callback.connected(new ServerRuntimeInstance() {
          @Override
          public void deploy(@NotNull DeploymentTask task, @NotNull DeploymentLogManager logManager, @NotNull DeploymentOperationCallback callback) {
            throw new IllegalStateException("Deprecated in docker plugin. Use DockerServerRuntimesManager instead");
          }

          @Override
          public void computeDeployments(@NotNull ComputeDeploymentsCallback callback) {
            throw new IllegalStateException("Deprecated in docker plugin. Use DockerServerRuntimesManager instead");
          }

          @Override
          public void disconnect() {
          }
        });
      }
    };
  }

  @Override
  public @NotNull String getCustomToolWindowId() {
    // Returns the fixed id "Services" as the tool window for this server type.
    return "Services";
  }

  public static @NotNull DeployToServerConfigurationType<DockerCloudConfiguration> getRunConfigurationType() {
    // Resolved anew on each call from the registrar, keyed by the instance that getInstance
    // returns.
    return DeployToServerConfigurationTypesRegistrar.getInstance().getConfigurationType(getInstance());
  }

  @Override
  public @NotNull String getHelpTopic() {
    return "reference.settings.docker";
  }

  @Override
  public boolean canAutoDetectConfiguration() {
    // Returns true, declaring that a configuration for this type can be detected automatically.
    return true;
  }
}
