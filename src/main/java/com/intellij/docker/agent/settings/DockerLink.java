package com.intellij.docker.agent.settings;

/**
 * A link to another container; a null alias means the container name is the alias.
 */
public interface DockerLink {
  String getName();

  String getAlias();
}
