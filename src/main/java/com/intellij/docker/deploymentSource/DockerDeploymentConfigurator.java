/*
 * Wires Docker deployments into run configurations: it creates blank configurations, picks a
 * settings editor by the source type, and hands name suggestions to the source type when it is a
 * DockerSingletonDeploymentSourceType. A name counts as generated only while it still equals the
 * suggestion the type would make now.
 */
package com.intellij.docker.deploymentSource;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.deployment.ui.DockerFileDeploymentEditor;
import com.intellij.docker.deployment.ui.DockerImageDeploymentEditor;
import com.intellij.docker.deployment.ui.compose.DockerComposeDeploymentEditor;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurator;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType;
import com.intellij.util.ObjectUtils;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerDeploymentConfigurator extends DeploymentConfigurator<DockerDeploymentConfiguration, DockerCloudConfiguration> {

  /**
   * Project handed to every editor this class creates.
   */
  private final Project myProject;

  public DockerDeploymentConfigurator(Project project) {
    myProject = project;
  }

  public @NotNull List<DeploymentSource> getAvailableDeploymentSources() {
    // Offers no deployment sources of its own, so the list is always empty.
    return Collections.emptyList();
  }

  @Override
  public @NotNull DockerDeploymentConfiguration createDefaultConfiguration(@NotNull DeploymentSource source) {
    // The source is ignored, and every source starts from the same blank configuration.
    return new DockerDeploymentConfiguration();
  }

  public SettingsEditor<DockerDeploymentConfiguration> createEditor(@NotNull DeploymentSource source,
                                                                    @Nullable RemoteServer<DockerCloudConfiguration> server) {
    final DeploymentSourceType sourceType = source.getType();
    // A compose source with no remote server does not get the compose editor and falls through to
    // the Dockerfile editor below. Any type other than compose or image ends there as well.
    if (sourceType instanceof DockerComposeDeploymentSourceType && server != null) {
      return new DockerComposeDeploymentEditor(myProject, server);
    }
    else if (sourceType instanceof DockerImageDeploymentSourceType) {
      return new DockerImageDeploymentEditor(myProject);
    }
    DockerFileDeploymentEditor dockerfileDeploymnentEditor = new DockerFileDeploymentEditor(myProject);
    return dockerfileDeploymnentEditor;
  }

  @Override
  public boolean isGeneratedConfigurationName(@NotNull String name,
                                              @NotNull DeploymentSource deploymentSource,
                                              @NotNull DockerDeploymentConfiguration deploymentConfiguration) {
    final String suggested = suggestConfigurationName(deploymentSource, deploymentConfiguration);
    // A null suggestion never equals the non-null name, so names for types without a suggestion
    // are never treated as generated.
    return name.equals(suggested);
  }

  @Override
  public @Nullable String suggestConfigurationName(@NotNull final DeploymentSource deploymentSource,
                                                   @NotNull final DockerDeploymentConfiguration deploymentConfiguration) {
    // Optional.of needs a non-null type. tryCast gives null for any other type, which empties the
    // Optional and yields null, as does a null suggestion from the type itself.
    return Optional.of(deploymentSource.getType())
                   .map(o -> ObjectUtils.tryCast(o, DockerSingletonDeploymentSourceType.class))
                   .map(type -> type.suggestConfigurationName(deploymentConfiguration))
                   .orElse(null);
  }
}
