/*
 * Lets a configuration be passed to a Visitor, whose overloads give one handler for each of the V1
 * and V2 formats.
 */
package com.intellij.docker.agent.compose.beans;

import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1;
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2;

import org.jetbrains.annotations.NotNull;

public interface DockerComposeConfiguration {
  <T> T accept(Visitor<T> visitor);

  interface Visitor<T> {
    T visit(@NotNull DockerComposeConfigurationV1 v1);

    T visit(@NotNull DockerComposeConfigurationV2 v2);
  }
}
