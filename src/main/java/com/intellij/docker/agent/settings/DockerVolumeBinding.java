package com.intellij.docker.agent.settings;

/**
 * A host path or a named volume mounted at a path of the container. A null host path stands for an
 * anonymous volume.
 */
public interface DockerVolumeBinding {
  String getContainerPath();

  String getHostPath();

  boolean isReadOnly();
}
