package com.intellij.docker.agent;

import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerEnvVar;

import java.io.File;

/**
 * What to deploy: an image by tag, or one built or loaded from a file, and the container to create
 * from it.
 */
public interface DockerAgentDeploymentConfig extends DockerAgentContainerConfig {
  /**
   * The Dockerfile, or the image archive when {@link #isFileArchive()}.
   */
  default File getFile() {
    return null;
  }

  default boolean isFileArchive() {
    return false;
  }

  default DockerEnvVar[] getBuildArgs() {
    return null;
  }

  default String[] getCustomBuildOptions() {
    return null;
  }

  default File getCustomContextFolder() {
    return null;
  }

  default String[] getCustomRunOptions() {
    return null;
  }

  default String[] getImageTags() {
    return null;
  }

  /**
   * Images pulled before the deployment, such as the base images a build needs.
   */
  default String[] getImplicitlyRequiredImages() {
    return null;
  }

  /**
   * The name of a {@link DockerAgentSourceType}.
   */
  default String sourceType() {
    return (getFile() != null ? DockerAgentSourceType.FILE : DockerAgentSourceType.IMAGE).name();
  }

  default boolean isBuildImageOnly() {
    return false;
  }

  default boolean isKeepExistingContainer() {
    return false;
  }

  default boolean isCreateContainerOnly() {
    return false;
  }

  default PullImage getPullImage() {
    return PullImage.MISSING;
  }

  enum PullImage {
    ALWAYS,
    MISSING,
    NEVER,
  }
}
