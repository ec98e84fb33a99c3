package com.intellij.docker.deploymentSource;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.agent.impl.DockerRepoTagsKt;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.runtimes.DockerRuntimeBase;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.configuration.deployment.SingletonDeploymentSourceType;

import java.util.function.Supplier;
import java.util.regex.Pattern;
import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Docker deployment source kind (Dockerfile, image or compose file) with its single source; it
 * names and checks the deployments made from it.
 */
public abstract class DockerSingletonDeploymentSourceType extends SingletonDeploymentSourceType {
  /**
   * Shown where a deployment has no container or image name yet.
   */
  public static final Supplier<@Nls String> NAME_PIECE_UNKNOWN = DockerBundle.messagePointer("DockerSingletonDeploymentSourceType.name.unknown");

  /**
   * Container names as Docker accepts them.
   */
  private static final Pattern CONTAINER_NAME_PATTERN = Pattern.compile("/?[a-zA-Z0-9][a-zA-Z0-9_.-]+");

  /**
   * A full or shortened image ID: at least 12 lowercase hex digits, optionally with "sha256:".
   */
  private static final Pattern IMAGE_ID_PATTERN = Pattern.compile("(sha256:)?[0-9a-f]{12,64}");

  protected DockerSingletonDeploymentSourceType(@NotNull String id, @NotNull @Nls String name, @Nullable Icon icon) {
    super(id, name, icon);
  }

  public abstract @NotNull @Nls String getPresentableDeploymentName(@NotNull DockerDeploymentConfiguration configuration,
                                                                    @Nullable DockerRuntimeBase runtime);

  /**
   * Null when no name can be suggested.
   */
  public abstract @Nullable String suggestConfigurationName(@NotNull DockerDeploymentConfiguration configuration);

  /**
   * Checks common to every source kind; the kinds add their own.
   */
  public void checkDeploymentConfiguration(@NotNull Project project, @NotNull DockerDeploymentConfiguration configuration)
    throws RuntimeConfigurationException {
  }

  /**
   * The runtime's name once one exists, else the configured container name; blank gives
   * {@link #NAME_PIECE_UNKNOWN}.
   */
  public static @NotNull @Nls String getPresentableContainerNamePiece(@NotNull DockerDeploymentConfiguration configuration,
                                                                      @Nullable DockerRuntimeBase runtime) {
    String namePiece = runtime != null ? runtime.getPresentableName() : StringUtil.trim(configuration.getContainerName());
    return StringUtil.isEmptyOrSpaces(namePiece) ? NAME_PIECE_UNKNOWN.get() : namePiece;
  }

  /**
   * The last two segments of a path, e.g. "proj/docker-compose.yml" for "/home/me/proj/docker-compose.yml";
   * a path with fewer segments is returned whole.
   */
  protected static @NotNull String lastTwoSegments(@NotNull String path) {
    String independent = path.replace('\\', '/');
    int last = independent.lastIndexOf('/');
    if (last <= 0) return independent;
    int previous = independent.lastIndexOf('/', last - 1);
    return independent.substring(previous + 1);
  }

  /**
   * Every configured tag must be a valid image reference. With {@code allowImageId} an image ID
   * is accepted too; with {@code allowDigest} a reference may carry a digest ("name@sha256:...").
   */
  protected static void checkImageTagFormat(@NotNull DockerDeploymentConfiguration configuration,
                                            boolean allowImageId,
                                            boolean allowDigest) throws RuntimeConfigurationException {
    for (String tag : configuration.getSeparateImageTags()) {
      if (allowImageId && IMAGE_ID_PATTERN.matcher(tag).matches()) continue;
      if (!allowDigest && tag.contains("@")) {
        throw new RuntimeConfigurationError(DockerBundle.message("DockerSingletonDeploymentSourceType.error.digest.not.allowed", tag));
      }
      if (!DockerRepoTagsKt.isValidRepoTag(tag)) {
        throw new RuntimeConfigurationError(DockerBundle.message("DockerSingletonDeploymentSourceType.error.invalid.image.tag", tag));
      }
    }
  }

  protected static void checkContainerNameFormat(@NotNull DockerDeploymentConfiguration configuration) throws RuntimeConfigurationException {
    String name = StringUtil.trim(configuration.getContainerName());
    if (!StringUtil.isEmpty(name) && !CONTAINER_NAME_PATTERN.matcher(name).matches()) {
      throw new RuntimeConfigurationError(DockerBundle.message("DockerSingletonDeploymentSourceType.error.invalid.container.name", name));
    }
  }
}
