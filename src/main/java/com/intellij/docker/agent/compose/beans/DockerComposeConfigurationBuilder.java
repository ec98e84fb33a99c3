/*
 * Services are added by name, each returning its own builder B, then build yields configuration C.
 */
package com.intellij.docker.agent.compose.beans;

import org.jetbrains.annotations.NotNull;

public interface DockerComposeConfigurationBuilder<C extends DockerComposeConfiguration, S, B extends DockerComposeServiceBuilder<B, S>> {

  @NotNull
  B addService(@NotNull String serviceName);

  @NotNull
  C build();
}
