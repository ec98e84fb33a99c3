package com.intellij.docker.agent.settings;

/**
 * A container port published on the host. A null host port lets the daemon choose one.
 */
public interface DockerPortBinding {
  int getContainerPort();

  Integer getHostPort();

  String getHostIp();

  /**
   * "tcp" or "udp".
   */
  String getProtocol();
}
