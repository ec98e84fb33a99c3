/*
 * Collects the version, the per-service builders and the top-level volumes of a versioned compose
 * file and assembles a DockerComposeConfigurationV2 from them. Service builders stay unbuilt until
 * build, which runs each one in insertion order. Volumes are stored as given and copied into a new
 * map at build time.
 */
package com.intellij.docker.agent.compose.beans.v2;

import com.intellij.docker.agent.compose.beans.DockerComposeConfigurationBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Services and top-level volumes keep the order in which they were added; adding a name again
 * replaces the earlier entry.
 */
public class DockerComposeConfigurationV2Builder
  implements DockerComposeConfigurationBuilder<DockerComposeConfigurationV2, DockerComposeServiceV2, DockerComposeServiceV2Builder> {
  /**
   * Null leaves version out of the output, since the configuration bean skips null and empty keys.
   */
  private @Nullable String myVersion;
  private final Map<String, DockerComposeServiceV2Builder> myServices = new LinkedHashMap<>();
  private final Map<String, DockerComposeVolumeV2> myVolumes = new LinkedHashMap<>();

  public @NotNull DockerComposeConfigurationV2Builder withVersion(@Nullable String version) {
    myVersion = version;
    return this;
  }

  public @Nullable String getVersion() {
    return myVersion;
  }

  @Override
  public @NotNull DockerComposeServiceV2Builder addService(@NotNull String serviceName) {
    DockerComposeServiceV2Builder builder = new DockerComposeServiceV2Builder();
    myServices.put(serviceName, builder);
    return builder;
  }

  /**
   * Declares a named volume with no options.
   */
  public @NotNull DockerComposeConfigurationV2Builder addVolume(@NotNull String volumeName) {
    return addVolume(volumeName, new DockerComposeVolumeV2());
  }

  public @NotNull DockerComposeConfigurationV2Builder addVolume(@NotNull String volumeName, @NotNull DockerComposeVolumeV2 volume) {
    // The given DockerComposeVolumeV2 instance itself is stored, so a later change to its external
    // flag shows in every configuration that holds it.
    myVolumes.put(volumeName, volume);
    return this;
  }

  @Override
  public @NotNull DockerComposeConfigurationV2 build() {
    Map<String, DockerComposeServiceV2> services = new LinkedHashMap<>();
    myServices.forEach((name, builder) -> services.put(name, builder.build()));
    // The name argument is always null here, so the result has no top-level name. The volume map
    // is copied so that later addVolume calls do not change a configuration that is already built.
    return new DockerComposeConfigurationV2(myVersion, null, services, new LinkedHashMap<>(myVolumes));
  }
}
