/*
 * Read-only view of a container label as a key and value.
 */
package com.intellij.docker.agent.settings;

public interface DockerLabel {
  String getKey();

  String getValue();
}
