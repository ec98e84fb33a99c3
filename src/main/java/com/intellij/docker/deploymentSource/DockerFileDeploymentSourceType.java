/*
 * Defines the Dockerfile deployment source. Display names join the Dockerfile path with an image
 * piece for build-only configurations, or with the inherited container piece otherwise. The image
 * piece prefers tags from a live DockerImageRuntime, then the tags stored on the configuration,
 * then a shared unknown placeholder. Validation adds Dockerfile, tag and container name checks
 * after the inherited ones.
 */
package com.intellij.docker.deploymentSource;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.DockerIcons;
import com.intellij.docker.agent.util.DockerUtil;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.runtimes.DockerImageRuntime;
import com.intellij.docker.runtimes.DockerRuntimeBase;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DockerFileDeploymentSourceType extends DockerSingletonDeploymentSourceType {

  static final String ID = "dockerfile";

  public static DockerFileDeploymentSourceType getInstance() {
    return findExtension(DockerFileDeploymentSourceType.class);
  }

  public DockerFileDeploymentSourceType() {
    super(ID, DockerBundle.message("DockerFileDeploymentSourceType.name"), DockerIcons.DockerFile_1);
  }

  @Override
  public @Nullable String suggestConfigurationName(@NotNull DockerDeploymentConfiguration configuration) {
    final String sourceFilePath = configuration.getSourceFilePath();
    if (StringUtil.isEmptyOrSpaces(sourceFilePath)) {
      return null;
    }
    // Null or blank paths already returned null above, so lastTwoSegments only sees a non-blank
    // path.
    final String lastTwo = lastTwoSegments(sourceFilePath);
    return DockerBundle.message("DockerFileDeploymentSourceType.suggestRunConfigurationName", lastTwo);
  }

  @Override
  public @NotNull @Nls String getPresentableDeploymentName(@NotNull DockerDeploymentConfiguration configuration,
                                                           final @Nullable DockerRuntimeBase runtime) {
    // Build-only configurations are named by image and the others by container; the Dockerfile
    // path is added in both cases.
    final String namePiece = configuration.isBuildOnly()
                             ? getPresentableImageNamePiece(configuration, runtime)
                             : getPresentableContainerNamePiece(configuration, runtime);
    final String path = configuration.getSourceFilePath();
    final String s = DockerBundle.message("DockerFileDeploymentSourceType.deploymentName", namePiece, path);
    return s;
  }

  private static @Nls @NotNull String getPresentableImageNamePiece(@NotNull final DockerDeploymentConfiguration configuration,
                                                                   final @Nullable DockerRuntimeBase runtime) {
    @NlsSafe String namePiece;
    if (runtime instanceof DockerImageRuntime) {
      final DockerImageRuntime imageRuntime = (DockerImageRuntime)runtime;
      // Each repo tag is shortened with DockerUtil.shortedId and sorted ignoring case, so the list
      // text does not depend on the order the runtime reports.
      final List<String> tags = imageRuntime.getImageRepoTags().stream().map(DockerUtil::shortedId)
        .sorted(String.CASE_INSENSITIVE_ORDER)
        .toList();
      // Two or more tags print as a list such as "[api, web]". Exactly one tag prints alone, and
      // no tags falls back to the shortened image id.
      namePiece = tags.size() > 1 ? tags.toString() : tags.stream().findAny().orElse(DockerUtil.shortedId(imageRuntime.getId()));
    }
    else {
      // Without an image runtime, the tags stored on the configuration are used, joined by
      // getAllImageTagsJoined.
      namePiece = configuration.getAllImageTagsJoined();
    }
    // Blank stored tags, or a blank result from the runtime, show the unknown placeholder instead
    // of an empty name.
    if (StringUtil.isEmptyOrSpaces(namePiece)) {
      namePiece = NAME_PIECE_UNKNOWN.get();
    }
    return namePiece;
  }

  @Override
  public void checkDeploymentConfiguration(@NotNull Project project, @NotNull DockerDeploymentConfiguration configuration)
    throws RuntimeConfigurationException {
    super.checkDeploymentConfiguration(project, configuration);
    DockerFileDeploymentValidationKt.checkDockerFile(project, configuration);
    // Both flags are false here, whereas the image source passes true for both.
    checkImageTagFormat(configuration, false, false);
    checkContainerNameFormat(configuration);
  }
}
