/*
 * Builds and starts a `docker compose run` invocation for one service. Unlike exec, most
 * per-container settings are not passed as CLI flags: entrypoint, command, environment, volumes,
 * ports, user, extra hosts and restart policy are written into a generated override configuration.
 * That configuration is saved to a temporary file and appended after the user's compose files.
 * Run-level switches are handed straight to `DockerComposeRunCliBuilder`: no-deps, remove, PTY,
 * container name, published ports and project name. `execute`, `execDetached` and
 * `buildCommandLine` all share `buildRunCommand`, so each of them validates, may save documents
 * and writes a new override file.
 */
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration;
import com.intellij.docker.agent.compose.beans.DockerComposeConfigurationBuilder;
import com.intellij.docker.agent.compose.beans.DockerComposePort;
import com.intellij.docker.agent.compose.beans.DockerComposeServiceBuilder;
import com.intellij.docker.agent.compose.cli.DockerComposeRunCliBuilder;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.util.DockerComposeUtilsKt;
import com.intellij.docker.compose.cli.DockerComposeCliUtil;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.target.PtyOptions;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposeServiceRunCmd extends AbstractServiceCmd<ComposeServiceRunCmd> {
  private static final Logger LOG = Logger.getInstance(ComposeServiceRunCmd.class);

  /**
   * True by default and passed unchanged to the builder's `withNoDeps`.
   */
  private boolean myNoDeps = true;

  private @Nullable PtyOptions myPtyOptions;

  private boolean myRemove = false;

  /**
   * Separate from `getPorts`. These ports go on the CLI through `withPublishPorts`, while
   * `getPorts` goes into the override file.
   */
  private @Nullable List<DockerComposePort> myPublishPorts;

  /**
   * Passed to the builder as the container name; null is passed through as it is.
   */
  private @Nullable String myName;
  private boolean mySaveAllDocuments = true;

  public ComposeServiceRunCmd(@NotNull RemoteDockerRuntime dockerRuntime) {
    super(dockerRuntime);
  }

  @Override
  public @NotNull KillableColoredProcessHandler execute() throws IOException, ExecutionException {
    return execute(false);
  }

  @Override
  public @NotNull GeneralCommandLine buildCommandLine(@NotNull RemoteDockerRuntime runtime) throws IOException {
    // Even when only the command line is wanted, this still writes a temporary override file.
    DockerComposeRunCliBuilder builder = buildRunCommand(this, false);
    return DockerComposeCliUtil.buildCommandLineBlocking(builder, runtime.getAccount());
  }

  /**
   * Same flow as `execute`, but detached. It waits for the process, then returns trimmed stdout or
   * throws with stderr as the message.
   */
  public @NotNull String execDetached() throws IOException, ExecutionException {
    KillableColoredProcessHandler processHandler = execute(true);
    ProcessOutput processOutput = new CapturingProcessRunner(processHandler).runProcess();
    if (processOutput.checkSuccess(LOG)) {
      return processOutput.getStdout().trim();
    }
    else {
      throw new ExecutionException(processOutput.getStderr());
    }
  }

  @Override
  protected @NotNull ComposeServiceRunCmd getThis() {
    return this;
  }

  public boolean isNoDeps() {
    return myNoDeps;
  }

  public @NotNull ComposeServiceRunCmd withNoDeps(boolean noDeps) {
    myNoDeps = noDeps;
    return this;
  }

  public @Nullable PtyOptions getPtyOptions() {
    return myPtyOptions;
  }

  public @NotNull ComposeServiceRunCmd withPtyOptions(@Nullable PtyOptions ptyOptions) {
    myPtyOptions = ptyOptions;
    return this;
  }

  @Deprecated(forRemoval = true)
  public @NotNull ComposeServiceRunCmd withNoPty(@Nullable Boolean noPty) {
    return withPtyOptions(DockerComposeCliUtil.defaultPtyOptionsByNoPty(noPty));
  }

  public boolean isRemove() {
    return myRemove;
  }

  public @NotNull ComposeServiceRunCmd withRemove(boolean remove) {
    myRemove = remove;
    return this;
  }

  public @Nullable List<DockerComposePort> getPublishPorts() {
    return myPublishPorts;
  }

  public @NotNull ComposeServiceRunCmd withPublishPorts(@Nullable List<DockerComposePort> publishPorts) {
    myPublishPorts = publishPorts;
    return this;
  }

  public @Nullable String getName() {
    return myName;
  }

  public @NotNull ComposeServiceRunCmd withName(@Nullable String name) {
    myName = name;
    return this;
  }

  private @NotNull KillableColoredProcessHandler execute(boolean detached) throws IOException, ExecutionException {
    DockerComposeRunCliBuilder builder = buildRunCommand(this, detached);
    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    return DockerComposeCliUtil.run(builder, getDockerRuntime(), indicator);
  }

  public boolean isSaveAllDocuments() {
    return mySaveAllDocuments;
  }

  /**
   * The parameter, despite its name, sets whether documents are saved before building.
   */
  public @NotNull ComposeServiceRunCmd withSaveAllDocuments(boolean test) {
    mySaveAllDocuments = test;
    return this;
  }

  private static @NotNull DockerComposeRunCliBuilder buildRunCommand(@NotNull ComposeServiceRunCmd cmd, boolean detached) throws
                                                                                                                           IOException {
    // Only paths and service name are required here. A null command is not rejected, unlike in
    // exec.
    if (ContainerUtil.isEmpty(cmd.getConfigurationPaths())) {
      throw new IllegalArgumentException(DockerBundle.message("ComposeServiceRunCmd.error.path.required"));
    }
    if (StringUtil.isEmpty(cmd.getServiceName())) {
      throw new IllegalArgumentException(DockerBundle.message("ComposeServiceRunCmd.error.service.required"));
    }
    // A registry flag controls whether documents are saved under any modality state.
    if (cmd.isSaveAllDocuments()) {
      // `ModalityState.any()` lets the save run while a modal dialog is open. The other branch
      // uses the default modality, which could keep this caller waiting until the dialog closes.
      if (Registry.is("docker.compose.use.modality.any.for.saving.documents")) {
        ApplicationManager.getApplication().invokeAndWait(() -> {
          ServiceCmdExecUtils.saveAllDocumentsAsIs();
        }, ModalityState.any());
      }
      else {
        ApplicationManager.getApplication().invokeAndWait(() -> {
          ServiceCmdExecUtils.saveAllDocumentsAsIs();
        });
      }
    }

    List<Path> paths = DockerComposeUtilsKt.findDockerComposeConfigurationFiles(cmd.getConfigurationPaths());
    // Named volumes found in the bindings are given to the configuration builder, so the override
    // can refer to them.
    Set<String> namedVolumes = ServiceCmdExecUtils.collectNamedVolumes(cmd.getVolumesBinding());
    // 使用远程Runtime的账号信息创建配置构建器
    DockerComposeConfigurationBuilder<?, ?, ?> configurationBuilder = ServiceCmdExecUtils.createConfigurationBuilder(paths, namedVolumes, cmd.getDockerRuntime().getAccount());
    // The support check runs only when volumes-from is actually requested, so other commands never
    // fail on it.
    if (!ArrayUtil.isEmpty(cmd.getVolumesFrom())) {
      ServiceCmdExecUtils.assertVolumesFromOptionSupported(configurationBuilder);
    }
    DockerComposeServiceBuilder<?, ?> serviceBuilder = configurationBuilder.addService(cmd.getServiceName());

    String[] entrypoint = cmd.getEntrypoint();
    // A missing entrypoint is not left unset; an empty entrypoint line is written to the override
    // instead.
    if (entrypoint != null) {
      serviceBuilder.withEntrypoint(entrypoint);
    }
    else {
      serviceBuilder.withEntrypointLine("");
    }
    DockerVolumeBinding[] updatedBindings = cmd.getVolumesBinding();
    // Command and environment go into YAML, where compose interpolates `$`, so their dollar signs
    // are escaped first. `getEnvs` further down goes to the CLI and is not escaped.
    serviceBuilder.withCommand(DockerComposeUtilsKt.escapeDollarSigns(cmd.getCommand()))
      .withWorkingDir(cmd.getWorkingDir())
      .withEnvironment(DockerComposeUtilsKt.escapeDollarSigns(cmd.getEnvironment()))
      .withVolumesFrom(cmd.getVolumesFrom())
      .withBindVolumes(updatedBindings)
      .withPorts(cmd.getPorts())
      .withUser(cmd.getUser())
      .withExtraHosts(cmd.getExtraHosts())
      .withRestartPolicy(cmd.getRestartPolicy());

    // Runs after the service is filled and before `build()`, so any shared-volume changes end up
    // in the generated override.
    ServiceCmdExecUtils.setupSharedVolume(configurationBuilder, serviceBuilder, cmd, paths, updatedBindings);

    DockerComposeConfiguration override = configurationBuilder.build();
    // A new temporary file is written on every call. It is appended last so its values are layered
    // over the user's files.
    File tempFile = ServiceCmdExecUtils.writeDockerComposeOverrideYml(override);
    List<Path> allPaths = ContainerUtil.append(paths, tempFile.toPath());
    // Copies the combined list into an unmodifiable `List` before handing it to the builder.
    List<Path> configurationPaths = List.of(allPaths.toArray(new Path[0]));

    // The override holds the container settings, so only run-level options, the files and the
    // service are set here.
    DockerComposeRunCliBuilder builder = DockerComposeCliUtil.buildRunCommand(cmd.getDockerRuntime().getAccount())
      .withEnvironment(cmd.getEnvs())
      .withFiles(configurationPaths)
      .withDetached(detached)
      .withRemove(cmd.isRemove())
      .withNoDeps(cmd.isNoDeps())
      .withPtyOptions(DockerComposeCliUtil.toDockerComposePtyOptions(cmd.getPtyOptions()))
      .withContainerName(cmd.getName())
      .withPublishPorts(cmd.getPublishPorts())
      .withSubcommandOptions(cmd.getSubcommandOptions())
      .withService(cmd.getServiceName())
      .withProjectName(cmd.getProjectName());
    return builder;
  }
}
