/*
 * Builds Docker Compose command lines from a Docker cloud configuration and launches them. The
 * build*Command factories create a builder for one Compose subcommand and seed it with the engine
 * connection. buildCommandLine then turns the builder's CommandLineData into a GeneralCommandLine
 * whose executable is the configured Compose path, with a pty when pty options are present, and
 * run starts it through the runtime account's Compose CLI. The suspend functions do the work, and
 * the Blocking variants wrap them for callers outside coroutines. The other helpers convert
 * between pty option types, merge environment variables, map image-removal settings and report
 * process start failures.
 */
@file:JvmName("DockerComposeCliUtil")

package com.intellij.docker.compose.cli

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerComposeRemoveImagesOnDown
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.AlternativeContainerCliConnection
import com.intellij.docker.agent.DefaultDockerCliConnection
import com.intellij.docker.agent.ExplicitDockerCliConnection
import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeDownCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeExecCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposePullCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeRestartCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeRmCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeRunCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeStartCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeStopCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeUpCliBuilder
import com.intellij.docker.agent.util.CommandLineData
import com.intellij.docker.agent.util.DockerComposeLocalPtyOptions
import com.intellij.docker.agent.util.defaultDockerComposePtyOptions
import com.intellij.docker.agent.util.fixApiUrlSchema
import com.intellij.docker.cli.DockerComposeCommandProcessHandler
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.docker.settings.DockerNamedConnectionConfigurable
import com.intellij.docker.updateBinaryPaths
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.LocalPtyOptions
import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.execution.target.PtyOptions
import com.intellij.execution.target.local.LocalTargetPtyOptions
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationDisplayType
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.indicatorRunBlockingCancellable
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.ArrayUtilRt
import com.intellij.util.EnvironmentUtil
import com.intellij.util.text.nullize
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.annotations.ApiStatus

/**
 * Shared by notifyDockerComposeExecutionFailed; its balloons are also written to the event log by
 * default.
 */
private val notificationGroup = NotificationGroup(name = "Docker Compose"
  , displayType = NotificationDisplayType.BALLOON
  , isLogByDefault = true
)

/**
 * Maps each CommandLineData parent environment type to the GeneralCommandLine type of the same
 * name; a null type leaves the command line's current setting as it is.
 */
internal fun GeneralCommandLine.withParentEnvironmentTypeFrom(commandLineData: CommandLineData) {
  (when (commandLineData.parentEnvironmentType) {
    CommandLineData.ParentEnvironmentType.NONE -> withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.NONE)
    CommandLineData.ParentEnvironmentType.CONSOLE -> withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE)
    CommandLineData.ParentEnvironmentType.SYSTEM -> withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.SYSTEM)
    null -> {}
  })
}

/**
 * Parameters are appended after any already present, so this must run after
 * createDockerComposeCommandline has added the "compose" subcommand; otherwise "compose" would end
 * up after the subcommand arguments.
 */
internal fun GeneralCommandLine.setupFrom(commandLineData: CommandLineData): GeneralCommandLine = apply {
  addParameters(commandLineData.getParameters())
  withEnvironment(commandLineData.getEnvVars())
  withParentEnvironmentTypeFrom(commandLineData)
  withWorkDirectory(commandLineData.workingDir)
}


/**
 * Copies every Up-related deployment setting onto this same builder and returns it for further
 * chaining; force build is decided by the deployment source type from the settings rather than
 * read as a plain flag.
 */
fun DockerComposeUpCliBuilder.from(settings: DockerDeploymentConfiguration) : DockerComposeUpCliBuilder{
  this
    .withServices(*ArrayUtilRt.toStringArray(settings.services))
    .withForcedBuild(DockerComposeDeploymentSourceType.getInstance().isForceBuild(settings))
    .withProfiles(settings.profiles)
    .withNoDeps(settings.isUpNoDeps)
    .withDetached(settings.isUpDetach)
    .withCompatibilityMode(settings.isEnableCompatibilityMode)
    .withAttachDependencies(settings.isUpAttachDependencies)
    .withNoBuild(settings.isUpNoBuild)
    .withNoStart(settings.isUpNoStart)
    .withRemoveOrphans(settings.isUpRemoveOrphans)
    .withForceRecreate(settings.isUpForceRecreate)
    .withRenewAnonVolumes(settings.isUpRenewAnonVolumes)
    .withAbortOnContainerExit(settings.isUpAbortOnContainerExit)
    .withNoRecreate(settings.isUpNoRecreate)
    .withAlwaysRecreate(settings.isUpAlwaysRecreate)
    .withTimeout(settings.upTimeout.toIntOrNull()) // a non-numeric timeout is passed as no timeout
    .withExitCodeFrom(settings.upExitCodeFromService)
    .withScaledServices(settings.upScaledServices)
  return this
}

/**
 * A plain suffix match on the executable path, so "/usr/bin/docker" gives true (Compose runs as
 * the docker CLI's compose subcommand) and "/usr/bin/docker-compose" gives false; a null path
 * gives false.
 */
fun DockerCloudConfiguration.isUseComposeV2() = dockerComposeExePath?.let { path ->
  listOf(
    "docker", "docker.exe",
  ).any { path.endsWith(it) }
} ?: false

/**
 * @param ptyOptions pty options, use `null` if there is no pty
 */
@ApiStatus.Internal
suspend fun createDockerComposeCommandline(config: DockerCloudConfiguration,
                                           ptyOptions: PtyOptions? = null,
                                           updateBinaryPaths: Boolean = true): GeneralCommandLine {
  // Refreshes the detected binaries so that dockerComposeExePath is current before it is read; run
  // passes false and uses the account's stored paths.
  if (updateBinaryPaths) {
    config.updateBinaryPaths()
  }
  val cmd: GeneralCommandLine = createCommandLine(ptyOptions)
  // Fails with IllegalStateException when no Compose path is set, before any parameter is added.
  cmd.withExePath(checkNotNull(config.dockerComposeExePath) { "Compose exe path is not specified" })
  // "compose" must be the first parameter so that the later ones follow it, as in "docker compose
  // up".
  if (config.isUseComposeV2()) {
    cmd.withParameters("compose")
  }
  return cmd
}

/**
 * Blocks the caller until the suspend version finishes; JvmOverloads gives Java callers overloads
 * for the default arguments.
 */
@ApiStatus.Internal
@JvmOverloads
fun createDockerComposeCommandlineBlocking(config: DockerCloudConfiguration,
                                           ptyOptions: PtyOptions? = null,
                                           updateBinaries: Boolean = true): GeneralCommandLine =
  runBlockingMaybeCancellable {
    createDockerComposeCommandline(config, ptyOptions, updateBinaries)
  }

/**
 * Local target options carry the full local pty settings, while any other PtyOptions pass on only
 * the initial columns and rows; null yields a plain command line without a pty.
 */
private fun createCommandLine(ptyOptions: PtyOptions?): GeneralCommandLine {
  return if (ptyOptions != null) {
    val line = PtyCommandLine()
    if (ptyOptions is LocalTargetPtyOptions) {
      line.withOptions(ptyOptions.localPtyOptions)
    }
    else {
      line.withInitialColumns(ptyOptions.initialColumns)
        .withInitialRows(ptyOptions.initialRows)
    }
    line
  }
  else {
    GeneralCommandLine()
  }
}

@ApiStatus.Internal
suspend fun AbstractDockerComposeCmdCliBuilder<*>.buildCommandLine(config: DockerCloudConfiguration, updateBinaryPaths: Boolean = true): GeneralCommandLine {
  // build() gathers the subcommand's parameters, environment, working directory and pty settings;
  // the pty settings alone decide whether a PtyCommandLine is created.
  val commandLineData: CommandLineData = build()
  val ptyOptions: PtyOptions? = commandLineData.ptyOptions.toTargetPtyOptions()
  return createDockerComposeCommandline(config, ptyOptions, updateBinaryPaths)
    .setupFrom(commandLineData)
}

@ApiStatus.Internal
@JvmOverloads
fun AbstractDockerComposeCmdCliBuilder<*>.buildCommandLineBlocking(config: DockerCloudConfiguration,
                                                                   updateBinaries: Boolean = true): GeneralCommandLine =
  runBlockingMaybeCancellable {
    buildCommandLine(config, updateBinaries)
  }

/**
 * The process is created by the account's Compose CLI executor instead of being started locally.
 * With an indicator, cancelling it cancels the blocking run; without one,
 * runBlockingMaybeCancellable uses whatever cancellation context the caller has.
 */
@ApiStatus.Internal
fun AbstractDockerComposeCmdCliBuilder<*>.run(remoteDockerRuntime: RemoteDockerRuntime, indicator: ProgressIndicator?): KillableColoredProcessHandler {
  val run: suspend CoroutineScope.() -> DockerComposeCommandProcessHandler = {
    val executor = remoteDockerRuntime.account.createDockerComposeCli()
    val generalCommandLine = buildCommandLine(remoteDockerRuntime.account, updateBinaryPaths = false)
    val process = executor.createProcess(generalCommandLine)
    DockerComposeCommandProcessHandler(process, generalCommandLine)
  }

  return if (indicator != null) {
    indicatorRunBlockingCancellable(indicator, run)
  }
  else {
    runBlockingMaybeCancellable(run)
  }
}

/**
 * Each build*Command function returns a new builder for one Compose subcommand, with the
 * configuration's engine connection already applied, so callers only add subcommand options.
 */
fun buildRunCommand(configuration: DockerCloudConfiguration): DockerComposeRunCliBuilder = initBuilder(configuration, DockerComposeRunCliBuilder())

fun buildUpCommand(configuration: DockerCloudConfiguration): DockerComposeUpCliBuilder = initBuilder(configuration, DockerComposeUpCliBuilder())

fun buildExecCommand(configuration: DockerCloudConfiguration): DockerComposeExecCliBuilder = initBuilder(configuration, DockerComposeExecCliBuilder())

fun buildDownCommand(configuration: DockerCloudConfiguration): DockerComposeDownCliBuilder = initBuilder(configuration, DockerComposeDownCliBuilder())

fun buildStartCommand(configuration: DockerCloudConfiguration): DockerComposeStartCliBuilder = initBuilder(configuration, DockerComposeStartCliBuilder())

fun buildRestartCommand(configuration: DockerCloudConfiguration): DockerComposeRestartCliBuilder = initBuilder(configuration, DockerComposeRestartCliBuilder())

fun buildStopCommand(configuration: DockerCloudConfiguration): DockerComposeStopCliBuilder = initBuilder(configuration, DockerComposeStopCliBuilder())

fun buildPullCommand(configuration: DockerCloudConfiguration): DockerComposePullCliBuilder = initBuilder(configuration, DockerComposePullCliBuilder())

fun buildBuildCommand(configuration: DockerCloudConfiguration): DockerComposeBuildCliBuilder = initBuilder(configuration, DockerComposeBuildCliBuilder())

fun buildRmCommand(configuration: DockerCloudConfiguration): DockerComposeRmCliBuilder = initBuilder(configuration, DockerComposeRmCliBuilder())

private fun <T : AbstractDockerComposeCmdCliBuilder<T>> initBuilder(configuration: DockerCloudConfiguration, builder: T): T =
  builder.setupDockerEngineParameters(configuration)

/**
 * Passes the engine connection to Compose. An explicit connection sets the Docker host and, when a
 * certificate path is given, turns on TLS verification with it. An alternative connection passes
 * its environment variables, and the default connection adds nothing.
 */
private fun <T : AbstractDockerComposeCmdCliBuilder<T>> T.setupDockerEngineParameters(configuration: DockerCloudConfiguration) = apply {
  when (val connectionInfo = configuration.cliConnectionHint) {
    is ExplicitDockerCliConnection -> {
      withDockerHost(connectionInfo.info.apiUrl.fixApiUrlSchema())
      // A blank or whitespace-only path counts as absent, so no TLS parameters are set.
      val certPath = connectionInfo.info.certificatesPath.nullize(nullizeSpaces = true)
      if (certPath != null) {
        this.withDockerCertPath(certPath)
        this.withDockerTlsVerify("1")
      }
    }
    is AlternativeContainerCliConnection -> {
      this.withEnvironment(connectionInfo.envs)
    }
    DefaultDockerCliConnection -> {}
  }
}

/**
 * Shows a warning with the exception's message and an action that opens the Docker connection
 * settings.
 */
fun notifyDockerComposeExecutionFailed(project: Project?,
                                       e: ProcessNotCreatedException) {
  notificationGroup.createNotification(
    DockerBundle.message("DockerComposeCliUtil.error.compose.execution.failed"),
    e.localizedMessage,
    NotificationType.WARNING,
  ).addAction(
    NotificationAction.createSimple(
      DockerBundle.message("DockerComposeExecutionFailed.notification.action.title")
    ) {
      // A disposed project is replaced with null so that the settings dialog is not bound to it.
      ShowSettingsUtil.getInstance().showSettingsDialog(project?.notDisposedOrNull(), DockerNamedConnectionConfigurable::class.java)
    }
  ).notify(project)
}

private fun Project.notDisposedOrNull(): Project? {
  return if (this.isDisposed) null else this
}

/**
 * Maps each removal setting one-to-one to the image kind that the down builder takes.
 */
fun DockerComposeRemoveImagesOnDown.toKind(): DockerComposeDownCliBuilder.ImageKind {
  return when (this) {
    DockerComposeRemoveImagesOnDown.ALL -> DockerComposeDownCliBuilder.ImageKind.all
    DockerComposeRemoveImagesOnDown.LOCAL -> DockerComposeDownCliBuilder.ImageKind.local
    DockerComposeRemoveImagesOnDown.NONE -> DockerComposeDownCliBuilder.ImageKind.none
  }
}

fun <T : AbstractDockerComposeCmdCliBuilder<T>> T.withEnvironmentVariablesData(envsData: EnvironmentVariablesData): T = apply {
  withEnvironment(envsData.collectEnvironmentVariablesMap())
}

/**
 * The parent environment is put first so that user entries override it; for example, parent
 * PATH=/usr/bin and user PATH=/opt give PATH=/opt. LinkedHashMap keeps the insertion order.
 */
fun EnvironmentVariablesData.collectEnvironmentVariablesMap(): Map<String, String> {
  val envs = LinkedHashMap<String, String>()
  if (isPassParentEnvs) {
    envs.putAll(EnvironmentUtil.getEnvironmentMap())
  }
  envs.putAll(this.envs)
  return envs
}

fun defaultPtyOptions(): PtyOptions? {
  return defaultPtyOptionsByNoPty(null)
}

/**
 * An explicit noPty wins. A null value means no pty on Windows and default local pty options
 * elsewhere, so defaultPtyOptions() returns null on Windows.
 */
fun defaultPtyOptionsByNoPty(noPty: Boolean?): PtyOptions? {
  val runWithoutPty: Boolean = noPty ?: SystemInfo.isWindows
  if (runWithoutPty) {
    return null
  }

  // The platform's default pty options are wrapped as local target options so that
  // createCommandLine applies them in full.
  val options = PtyCommandLine.getDefaultPtyOptions()
  return LocalTargetPtyOptions(options)
}

/**
 * A null value returns null, meaning no pty. Otherwise the result starts from the local defaults
 * and overrides only the console mode, Cygwin and the size.
 */
fun DockerComposeLocalPtyOptions?.toTargetPtyOptions(): PtyOptions? {
  if (this == null) return null
  val localPtyOptions: LocalPtyOptions = LocalPtyOptions.defaults()
    .builder()
    .consoleMode(consoleMode)
    .useCygwinLaunch(false) // using Cygwin with Docker Compose is not supported as it hasn't been tested
    .initialColumns(initialColumns)
    .initialRows(initialRows)
    .build()
  return LocalTargetPtyOptions(localPtyOptions)
}

/**
 * Local options keep only console mode and size, so their Cygwin and ConPTY flags are dropped; the
 * two checks just log an error when those flags were set. Any other PtyOptions type keeps only the
 * initial size.
 */
fun PtyOptions?.toDockerComposePtyOptions(): DockerComposeLocalPtyOptions? {
  return when {
    this == null -> null
    this is LocalTargetPtyOptions -> {
      if (this.localPtyOptions.useCygwinLaunch) {
        Logger.getInstance(DockerComposeLocalPtyOptions::class.java).error("Running Docker Compose with Cygwin is not supported as it hasn't been tested. Disabled Cygwin automatically.")
      }
      if (!this.localPtyOptions.useWinConPty && LocalPtyOptions.shouldUseWinConPty()) {
        Logger.getInstance(DockerComposeLocalPtyOptions::class.java).error("Running Docker Compose on Windows without ConPTY is not supported. Enabled ConPTY automatically.")
      }
      DockerComposeLocalPtyOptions(
        consoleMode = this.localPtyOptions.consoleMode,
        initialColumns = this.localPtyOptions.initialColumns,
        initialRows = this.localPtyOptions.initialRows,
      )
    }
    else -> defaultDockerComposePtyOptions(initialColumns, initialRows)
  }
}
