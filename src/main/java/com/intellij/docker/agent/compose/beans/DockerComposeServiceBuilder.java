/*
 * Defines a fluent builder for a compose service. Each with-method records one setting and returns
 * T, the implementing builder itself, so calls chain without casts. build() then yields the result
 * type R. Every setting parameter is marked nullable.
 */
package com.intellij.docker.agent.compose.beans;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumesFrom;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The recursive bound ties T to the concrete builder, so chained calls keep its own type.
 */
public interface DockerComposeServiceBuilder<T extends DockerComposeServiceBuilder<T, R>, R> {

  @NotNull
  T withWorkingDir(@Nullable String workingDir);

  /**
   * Entrypoint can be given as separate arguments here or as one string via withEntrypointLine.
   * Command has the same pair.
   */
  @NotNull
  T withEntrypoint(String @Nullable ... entrypoint);

  @NotNull
  T withEntrypointLine(@Nullable String entrypointLine);

  @NotNull
  T withCommand(String @Nullable ... command);

  @NotNull
  T withExtraHosts(@Nullable List<ExtraHost> extraHosts);

  @NotNull
  T withCommandLine(@Nullable String commandLine);

  /**
   * Overloaded by array element type, so a null literal argument needs a cast to pick one.
   */
  @NotNull
  T withBindVolumes(DockerVolumeBinding @Nullable [] volumeBindings);

  @NotNull
  T withBindVolumes(ServiceVolume @Nullable [] volumes);

  @NotNull
  T withVolumesFrom(DockerVolumesFrom @Nullable [] volumesFrom);

  @NotNull
  T withEnvironment(@Nullable Map<String, String> environment);

  @NotNull
  T withUser(@Nullable String user);

  @NotNull
  T withRestartPolicy(@Nullable RestartPolicy restartPolicy);

  @NotNull
  T withStdinOpen(@Nullable Boolean stdinOpen);

  @NotNull
  T withPorts(@Nullable List<DockerComposePort> ports);

  @NotNull
  T withDependsOn(@Nullable List<String> dependsOn);

  @NotNull
  T withNetworkMode(@Nullable String networkMode);

  @NotNull
  R build();
}
