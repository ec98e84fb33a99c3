/*
 * Holds the settings of a compose service command in mutable fields that callers fill through
 * chained with-calls and that a subclass reads back through the getters when it builds its command
 * line or starts the process. The self type T and getThis let every setter inherited from here
 * return the subclass, e.g. a run builder stays a run builder after withUser. Only the runtime is
 * required up front; the other settings start unset, and this class enforces no order or
 * completeness, leaving that to execute and buildCommandLine.
 */
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.agent.compose.beans.DockerComposePort;
import com.intellij.docker.agent.compose.beans.ExtraHost;
import com.intellij.docker.agent.compose.beans.RestartPolicy;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings shared by the compose service commands ("run" and "exec"): which compose files, project
 * and service they target, and what runs in the service container. Each {@code with*} call sets
 * one value and returns the concrete command, so calls chain.
 */
public abstract class AbstractServiceCmd<T extends AbstractServiceCmd<T>> {
  /**
   * Fixed at construction and exposed by getDockerRuntime; buildCommandLine still receives a
   * runtime as an argument, which need not be this one.
   */
  private final @NotNull RemoteDockerRuntime myDockerRuntime;

  /**
   * Each field from here on is null until set; passing null to a with-call makes a setting unset
   * again, and a later call overwrites an earlier one.
   */
  private @Nullable List<String> myConfigurationPaths;
  private @Nullable String myServiceName;
  private @Nullable String myProjectName;
  /**
   * Arrays and collections are stored as given, not copied, so changes the caller makes to them
   * afterwards show through to the command.
   */
  private String @Nullable [] myCommand;
  private String @Nullable [] myEntrypoint;
  private @Nullable String myWorkingDir;
  private @Nullable Map<String, String> myEnvironment;
  private @Nullable Map<String, String> myEnvs;
  private DockerVolumeBinding @Nullable [] myVolumesBinding;
  private DockerVolumesFrom @Nullable [] myVolumesFrom;
  private @Nullable List<DockerComposePort> myPorts;
  private @Nullable String myUser;
  private @Nullable List<ExtraHost> myExtraHosts;
  private @Nullable RestartPolicy myRestartPolicy;
  private @Nullable SharedVolume mySharedVolume;
  private @Nullable List<String> mySubcommandOptions;

  protected AbstractServiceCmd(@NotNull RemoteDockerRuntime dockerRuntime) {
    myDockerRuntime = dockerRuntime;
  }

  /**
   * Implemented by each subclass from the settings held here; I/O and execution failures reach the
   * caller as checked exceptions.
   */
  public abstract @NotNull KillableColoredProcessHandler execute() throws IOException, ExecutionException;

  public abstract @NotNull GeneralCommandLine buildCommandLine(@NotNull RemoteDockerRuntime runtime) throws IOException;

  /**
   * Subclasses return this; any other object would leave the caller's chain setting values on an
   * instance different from the one they hold.
   */
  protected abstract @NotNull T getThis();

  public @NotNull RemoteDockerRuntime getDockerRuntime() {
    return myDockerRuntime;
  }

  public @Nullable List<String> getConfigurationPaths() {
    return myConfigurationPaths;
  }

  public @NotNull T withConfigurationPath(@Nullable List<String> configurationPaths) {
    myConfigurationPaths = configurationPaths;
    return getThis();
  }

  public @Nullable String getServiceName() {
    return myServiceName;
  }

  public @NotNull T withServiceName(@Nullable String serviceName) {
    myServiceName = serviceName;
    return getThis();
  }

  public @Nullable String getProjectName() {
    return myProjectName;
  }

  public @NotNull T withProjectName(@Nullable String projectName) {
    myProjectName = projectName;
    return getThis();
  }

  public String @Nullable [] getCommand() {
    return myCommand;
  }

  /**
   * As varargs, withCommand() with no arguments stores an empty array, while
   * withCommand((String[]) null) stores null.
   */
  public @NotNull T withCommand(String @Nullable ... command) {
    myCommand = command;
    return getThis();
  }

  public String @Nullable [] getEntrypoint() {
    return myEntrypoint;
  }

  /**
   * Same varargs rule as withCommand: no arguments give an empty array rather than null.
   */
  public @NotNull T withEntrypoint(String @Nullable ... entrypoint) {
    myEntrypoint = entrypoint;
    return getThis();
  }

  public @Nullable String getWorkingDir() {
    return myWorkingDir;
  }

  public @NotNull T withWorkingDir(@Nullable String workingDir) {
    myWorkingDir = workingDir;
    return getThis();
  }

  /**
   * Environment of the service container.
   */
  public @Nullable Map<String, String> getEnvironment() {
    return myEnvironment;
  }

  public @NotNull T withEnvironment(@Nullable Map<String, String> environment) {
    myEnvironment = environment;
    return getThis();
  }

  /**
   * Environment of the compose process itself (used for interpolation in the compose files).
   */
  public @Nullable Map<String, String> getEnvs() {
    return myEnvs;
  }

  public @NotNull T withEnvs(@Nullable Map<String, String> envs) {
    myEnvs = envs;
    return getThis();
  }

  public DockerVolumeBinding @Nullable [] getVolumesBinding() {
    return myVolumesBinding;
  }

  /**
   * Sets what getVolumesBinding returns, despite the different name; like withCommand, an empty
   * call stores an empty array.
   */
  public @NotNull T withVolumes(DockerVolumeBinding @Nullable ... volumesBinding) {
    myVolumesBinding = volumesBinding;
    return getThis();
  }

  public DockerVolumesFrom @Nullable [] getVolumesFrom() {
    return myVolumesFrom;
  }

  public @NotNull T withVolumesFrom(DockerVolumesFrom @Nullable ... volumesFrom) {
    myVolumesFrom = volumesFrom;
    return getThis();
  }

  public @Nullable List<DockerComposePort> getPorts() {
    return myPorts;
  }

  public @NotNull T withPorts(@Nullable List<DockerComposePort> ports) {
    myPorts = ports;
    return getThis();
  }

  public @Nullable String getUser() {
    return myUser;
  }

  public @NotNull T withUser(@Nullable String user) {
    myUser = user;
    return getThis();
  }

  public @Nullable List<ExtraHost> getExtraHosts() {
    return myExtraHosts;
  }

  public @NotNull T withExtraHosts(@Nullable List<ExtraHost> extraHosts) {
    myExtraHosts = extraHosts;
    return getThis();
  }

  public @Nullable RestartPolicy getRestartPolicy() {
    return myRestartPolicy;
  }

  public @NotNull T withRestartPolicy(@Nullable RestartPolicy restartPolicy) {
    myRestartPolicy = restartPolicy;
    return getThis();
  }

  public @Nullable SharedVolume getSharedVolume() {
    return mySharedVolume;
  }

  public @NotNull T withSharedVolume(@Nullable SharedVolume sharedVolume) {
    mySharedVolume = sharedVolume;
    return getThis();
  }

  /**
   * Extra options passed to the compose subcommand as they are.
   */
  public @Nullable List<String> getSubcommandOptions() {
    return mySubcommandOptions;
  }

  public @NotNull T withSubcommandOptions(@Nullable List<String> subcommandOptions) {
    mySubcommandOptions = subcommandOptions;
    return getThis();
  }
}
