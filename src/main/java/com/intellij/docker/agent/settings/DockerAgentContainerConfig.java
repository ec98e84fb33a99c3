package com.intellij.docker.agent.settings;

import com.github.dockerjava.api.command.CreateContainerCmd;
import com.intellij.docker.agent.impl.CreateContainerCmdConfig;

/**
 * Settings of a container to create. A null value means "not set", so the daemon's default applies.
 */
public interface DockerAgentContainerConfig {
  default String[] getEntrypoint() {
    return null;
  }

  default String[] getCommand() {
    return null;
  }

  default String getContainerName() {
    return null;
  }

  default String getUser() {
    return null;
  }

  default DockerLabel[] getLabels() {
    return null;
  }

  default DockerVolumesFrom[] getVolumesFrom() {
    return null;
  }

  default String getNetworkMode() {
    return null;
  }

  default String[] getExtraHosts() {
    return null;
  }

  default String getWorkingDir() {
    return null;
  }

  default Boolean getNetworkDisabled() {
    return null;
  }

  default Boolean getPublishAllPorts() {
    return null;
  }

  default boolean isPublishAllPorts() {
    return Boolean.TRUE.equals(getPublishAllPorts());
  }

  default DockerPortBinding[] getPortBindings() {
    return null;
  }

  default Integer[] getExposedPorts() {
    return null;
  }

  default DockerLink[] getLinks() {
    return null;
  }

  default DockerVolumeBinding[] getVolumeBindings() {
    return null;
  }

  default DockerEnvVar[] getEnvVars() {
    return null;
  }

  default Boolean getStdinOnce() {
    return null;
  }

  /**
   * The create command the settings above are applied to; by default a new one on every call.
   */
  default CreateContainerCmd getContainerCmdConfig() {
    return new CreateContainerCmdConfig();
  }

  default boolean withTty() {
    return false;
  }
}
