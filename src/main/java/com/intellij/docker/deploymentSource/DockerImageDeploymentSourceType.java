/*
 * Defines the deployment source that runs an existing Docker image. When a runtime is given, the
 * display name is the container piece alone. Without one, the first configured tag or image id is
 * added in shortened form. The suggested name is a fixed message, and validation requires at least
 * one tag before the format checks run.
 */
package com.intellij.docker.deploymentSource;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.DockerIcons;
import com.intellij.docker.agent.util.DockerUtil;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.runtimes.DockerRuntimeBase;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DockerImageDeploymentSourceType extends DockerSingletonDeploymentSourceType {

  static final String ID = "docker-image";

  public static DockerImageDeploymentSourceType getInstance() {
    return findExtension(DockerImageDeploymentSourceType.class);
  }

  public DockerImageDeploymentSourceType() {
    super(ID, DockerBundle.message("DockerImageDeploymentSourceType.name"), DockerIcons.SingleImage);
  }

  @Override
  public @NotNull @Nls String getPresentableDeploymentName(@NotNull DockerDeploymentConfiguration configuration,
                                                           final @Nullable DockerRuntimeBase runtime) {
    final String namePiece = getPresentableContainerNamePiece(configuration, runtime);
    // The tag is added only when no runtime is given, so a running deployment shows just its
    // container piece.
    if (runtime != null) {
      return namePiece;
    }
    else {
      // ArrayUtil.getFirstElement gives null for an empty array. The blank check turns that into
      // an empty tag instead of passing null to shortedId.
      final String firstTagOrId = ArrayUtil.getFirstElement(configuration.getSeparateImageTags());
      final String shortTag = StringUtil.isEmptyOrSpaces(firstTagOrId) ? "" : DockerUtil.shortedId(firstTagOrId);
      final String s = DockerBundle.message("DockerImageDeploymentSourceType.deploymentName", namePiece, shortTag);
      return s;
    }
  }

  @Override
  public String suggestConfigurationName(@NotNull DockerDeploymentConfiguration configuration) {
    // Every image configuration gets the same suggestion, whatever its tags.
    return DockerBundle.message("DockerImageDeploymentSourceType.suggestRunConfigurationName");
  }

  @Override
  public void checkDeploymentConfiguration(@NotNull Project project, @NotNull final DockerDeploymentConfiguration configuration)
    throws RuntimeConfigurationException {
    super.checkDeploymentConfiguration(project, configuration);
    final String[] tags = configuration.getSeparateImageTags();
    // An empty tag list fails here, before the format checks run with both flags set to true.
    if (tags.length == 0) {
      throw new RuntimeConfigurationError(DockerBundle.message("DockerImageDeploymentSourceType.error.image.id.required"));
    }
    checkImageTagFormat(configuration, true, true);
    checkContainerNameFormat(configuration);
  }
}
