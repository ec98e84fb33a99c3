/*
 * Collects one builder per service for a legacy compose file and turns them into a
 * DockerComposeConfigurationV1. addService hands back the new service builder for the caller to
 * fill in, and build runs every stored builder, so whatever was set on a service builder before
 * build is what ends up in the result.
 */
package com.intellij.docker.agent.compose.beans.v1;

import com.intellij.docker.agent.compose.beans.DockerComposeConfigurationBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Services keep the order in which they were added; adding a name again replaces the earlier entry.
 */
public class DockerComposeConfigurationV1Builder
  implements DockerComposeConfigurationBuilder<DockerComposeConfigurationV1, DockerComposeServiceV1, DockerComposeServiceV1Builder> {
  private final Map<String, DockerComposeServiceV1Builder> myServices = new LinkedHashMap<>();

  @Override
  public @NotNull DockerComposeServiceV1Builder addService(@NotNull String serviceName) {
    DockerComposeServiceV1Builder builder = new DockerComposeServiceV1Builder();
    // The returned builder stays in this map, so it can still be configured after addService
    // returns.
    myServices.put(serviceName, builder);
    return builder;
  }

  @Override
  public @NotNull DockerComposeConfigurationV1 build() {
    Map<String, DockerComposeServiceV1> services = new LinkedHashMap<>();
    myServices.forEach((name, builder) -> services.put(name, builder.build()));
    return new DockerComposeConfigurationV1(services);
  }
}
