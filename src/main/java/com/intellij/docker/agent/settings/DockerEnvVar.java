package com.intellij.docker.agent.settings;

/**
 * An environment variable or build argument. A null value means the value is taken from the
 * environment of the caller.
 */
public interface DockerEnvVar {
  String getName();

  String getValue();
}
