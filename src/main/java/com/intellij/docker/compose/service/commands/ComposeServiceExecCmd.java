/*
 * Builds and starts a `docker compose exec` invocation against one service of the compose project
 * of a `RemoteDockerRuntime`. Settings come in through fluent `with...` setters, from this class
 * or the `AbstractServiceCmd` base. `buildExecCommand` then checks them, optionally saves open
 * documents, and turns them into a `DockerComposeExecCliBuilder`. Three entry points share that
 * builder: `execute` runs it in the foreground, `execDetached` runs it detached and waits for the
 * output, and `buildCommandLine` only produces the command line.
 */
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.agent.compose.cli.DockerComposeExecCliBuilder;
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
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposeServiceExecCmd extends AbstractServiceCmd<ComposeServiceExecCmd> {
  private static final Logger LOG = Logger.getInstance(ComposeServiceExecCmd.class);

  private @Nullable PtyOptions myPtyOptions;

  /**
   * Defaults to false, so the working directory set on the command is ignored unless this is
   * switched on.
   */
  private boolean mySetupWorkingDirectory;

  /**
   * Defaults to true, so every build of the command, including `buildCommandLine`, first writes
   * unsaved editor contents to disk unless turned off.
   */
  private boolean mySaveAllDocuments = true;

  public ComposeServiceExecCmd(@NotNull RemoteDockerRuntime dockerRuntime) {
    super(dockerRuntime);
  }

  @Override
  public @NotNull KillableColoredProcessHandler execute() throws IOException, ExecutionException {
    return execute(false);
  }

  @Override
  public @NotNull GeneralCommandLine buildCommandLine(@NotNull RemoteDockerRuntime runtime) throws IOException {
    // Goes through the same validation and document saving as `execute`, but never detached.
    DockerComposeExecCliBuilder builder = buildExecCommand(this, false);
    var commandLine = DockerComposeCliUtil.buildCommandLineBlocking(builder, runtime.getAccount());
    return commandLine;
  }

  /**
   * Blocks until the process ends. On success, surrounding whitespace is trimmed from stdout, so "
   * abc\n" comes back as "abc".
   */
  public @NotNull String execDetached() throws IOException, ExecutionException {
    KillableColoredProcessHandler processHandler = execute(true);
    ProcessOutput processOutput = new CapturingProcessRunner(processHandler).runProcess();
    if (processOutput.checkSuccess(LOG)) {
      return processOutput.getStdout().trim();
    }
    else {
      // On failure, `checkSuccess` has already logged through `LOG`, and the caller gets stderr as
      // the exception message.
      throw new ExecutionException(processOutput.getStderr());
    }
  }

  @Override
  protected @NotNull ComposeServiceExecCmd getThis() {
    return this;
  }

  public @Nullable PtyOptions getPtyOptions() {
    return myPtyOptions;
  }

  public @NotNull ComposeServiceExecCmd withPtyOptions(@Nullable PtyOptions ptyOptions) {
    myPtyOptions = ptyOptions;
    return this;
  }

  @Deprecated(forRemoval = true)
  public @NotNull ComposeServiceExecCmd withNoPty(@Nullable Boolean noPty) {
    // Kept only to map the old Boolean flag onto `PtyOptions` through `defaultPtyOptionsByNoPty`.
    return withPtyOptions(DockerComposeCliUtil.defaultPtyOptionsByNoPty(noPty));
  }

  public boolean isSetupWorkingDirectory() {
    return mySetupWorkingDirectory;
  }

  public @NotNull ComposeServiceExecCmd withSetupWorkingDirectory(boolean setupWorkingDirectory) {
    mySetupWorkingDirectory = setupWorkingDirectory;
    return this;
  }

  public boolean isSaveAllDocuments() {
    return mySaveAllDocuments;
  }

  public @NotNull ComposeServiceExecCmd withSaveAllDocuments(boolean saveAllDocuments) {
    mySaveAllDocuments = saveAllDocuments;
    return this;
  }

  private @NotNull KillableColoredProcessHandler execute(boolean detached) throws IOException, ExecutionException {
    DockerComposeExecCliBuilder builder = buildExecCommand(this, detached);
    // The indicator tied to the calling thread, if any, is handed on so that the run can report to
    // it.
    ProgressIndicator progressIndicator = ProgressManager.getInstance().getProgressIndicator();
    return DockerComposeCliUtil.run(builder, getDockerRuntime(), progressIndicator);
  }

  private static @NotNull DockerComposeExecCliBuilder buildExecCommand(@NotNull ComposeServiceExecCmd cmd,
                                                                       boolean detached) throws IOException {
    // The checks run in this order, and the first one that fails throws before any document is
    // saved. A command must be non-null but may be empty.
    if (ContainerUtil.isEmpty(cmd.getConfigurationPaths())) {
      throw new IllegalArgumentException(DockerBundle.message("ComposeServiceExecCmd.error.path.required"));
    }
    if (StringUtil.isEmpty(cmd.getServiceName())) {
      throw new IllegalArgumentException(DockerBundle.message("ComposeServiceExecCmd.error.service.name.required"));
    }
    if (cmd.getCommand() == null) {
      throw new IllegalArgumentException(DockerBundle.message("ComposeServiceExecCmd.error.command.required"));
    }
    if (cmd.isSaveAllDocuments()) {
      // `invokeAndWait` holds the caller until the save has finished, so compose reads the files
      // as they are in the editor.
      ApplicationManager.getApplication().invokeAndWait(() -> {
        ServiceCmdExecUtils.saveAllDocumentsAsIs();
      });
    }
    List<Path> configurationPaths = DockerComposeUtilsKt.findDockerComposeConfigurationFiles(cmd.getConfigurationPaths());
    DockerComposeExecCliBuilder ret = DockerComposeCliUtil.buildExecCommand(cmd.getDockerRuntime().getAccount())
        .withRuntimeEnvironment(cmd.getEnvironment())
        .withEnvironment(cmd.getEnvs())
        .withFiles(configurationPaths)
        .withDetached(detached)
        .withPtyOptions(DockerComposeCliUtil.toDockerComposePtyOptions(cmd.getPtyOptions()))
        .withSubcommandOptions(cmd.getSubcommandOptions())
        .withCmd(cmd.getCommand())
        .withProjectName(cmd.getProjectName())
        .withService(cmd.getServiceName());
    // The working directory reaches the builder only when the flag is set, so setting
    // `getWorkingDir` alone has no effect.
    if (cmd.isSetupWorkingDirectory()) {
      ret.withWorkingDir(cmd.getWorkingDir());
    }
    return ret;
  }
}
