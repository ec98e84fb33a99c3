package com.intellij.docker.agent.settings;

/**
 * Mounts all volumes of another container.
 */
public interface DockerVolumesFrom {
  String getContainerId();

  boolean isReadOnly();
}
