/*
 * Runs a Docker Compose deployment for a run configuration. It gathers the task's compose files
 * and checks them. It takes the first file's folder as the working directory, settles a project
 * name, then builds either a compose `restart` or `up` command and runs it through the compose CLI
 * executor, with output going to the runtime's terminal pipe. A later task can be merged in
 * through appendDeploymentTask: it replaces the files, working directory, project name and
 * DeployInfo, while environment variables keep piling up. A failure to start the process becomes a
 * user notification; other task errors are only logged.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.DockerComposeDownOptions
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.docker.compose.cli.buildRestartCommand
import com.intellij.docker.compose.cli.buildUpCommand
import com.intellij.docker.compose.cli.from
import com.intellij.docker.compose.cli.notifyDockerComposeExecutionFailed
import com.intellij.docker.compose.configuration.beans.parse.DockerComposeFileConfigurationProvider
import com.intellij.docker.debug.DeploymentConfigTransformer
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.resolveFile
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.ComposeCliExecutor
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.docker.runtimes.DockerDeferredRuntime
import com.intellij.docker.runtimes.DockerRuntimeContext
import com.intellij.docker.runtimes.DockerRuntimeNavigatable
import com.intellij.docker.runtimes.DockerRuntimeVirtualFileNavigatable
import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.serviceOrNull
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.ArrayUtilRt
import com.intellij.util.concurrency.SynchronizedClearableLazy
import com.intellij.util.text.nullize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls
import java.io.File
import java.nio.file.Paths
import java.util.LinkedList
import java.util.function.Supplier

/**
 * Holds the mutable state of one compose deployment, which appendDeploymentTask can retarget
 * between calls to deploy.
 */
class DockerComposeDeployer(
  private val context: DockerRuntimeContext,
  task: DeploymentTask<DockerDeploymentConfiguration>,
) : DockerDeployer<ComposeApplicationRuntime> {
  val cliExecutor: ComposeCliExecutor = ComposeCliExecutor(context)
  var workDirectory: File
    private set
  /**
   * Environment passed to the executor; each task's variables are added on top, so a later task
   * overwrites equal keys but never removes keys left by earlier tasks.
   */
  private val myMergedEnvironment: MutableMap<String, String> = LinkedHashMap()
  /** can be updated during multiple deployments  */
  var composeProjectName: String
    private set

  /** can be updated during multiple deployments  */
  var deployInfo: DeployInfo
    private set
  /**
   * Cached navigatable for the current first compose file; it must be dropped whenever deployInfo
   * changes, or it keeps pointing at the old files.
   */
  private val runtimeNavigatableLazy: SynchronizedClearableLazy<DockerRuntimeNavigatable>

  /**
   * Order matters: workDirectory is needed to compute the project name, and computeWorkingDir
   * throws ServerRuntimeException when the file list is empty or a file is unreadable, so a bad
   * task fails construction.
   */
  init {
    val composeFiles = task.getComposeFiles()
    deployInfo = DeployInfo(composeFiles, task)
    workDirectory = computeWorkingDir(composeFiles)
    composeProjectName = task.computeComposeProjectName(this.context, composeFiles, workDirectory)
    myMergedEnvironment.putAll(getTaskEnvironment(task))
    runtimeNavigatableLazy = SynchronizedClearableLazy<DockerRuntimeNavigatable> {
      val project = deployInfo.task.project
      DockerRuntimeVirtualFileNavigatable(project) {
        // Reads deployInfo when the lazy value is built, not at init; it yields null when the file
        // is not found in the local file system.
        deployInfo.composeFiles.firstOrNull()?.let { LocalFileSystem.getInstance().findFileByIoFile(it) }
      }
    }
  }

  override val tabTitle: Supplier<@Nls String>
    get() = DockerBundle.messagePointer("ConsoleTab.title")

  val runtimeNavigatable: DockerRuntimeNavigatable
    get() = runtimeNavigatableLazy.value

  @Throws(ServerRuntimeException::class)
  internal fun appendDeploymentTask(newDeploymentTask: DeploymentTask<DockerDeploymentConfiguration>) {
    val newComposeFiles = newDeploymentTask.getComposeFiles()
    val newWorkingDirectory = computeWorkingDir(newComposeFiles)
    // A different folder is only logged; the new folder still replaces the old one below.
    if (!FileUtil.filesEqual(newWorkingDirectory, workDirectory)) {
      logger.debug("Merging compose deployments from different folders: current work-dir: " + workDirectory +
                   ", requested: " + newWorkingDirectory)
    }
    // Every new value is computed from the new task before any field is assigned, so a validation
    // failure in computeWorkingDir leaves the deployer unchanged.
    composeProjectName = newDeploymentTask.computeComposeProjectName(context, newComposeFiles, newWorkingDirectory)
    workDirectory = newWorkingDirectory
    deployInfo = DeployInfo(newComposeFiles, newDeploymentTask)
    myMergedEnvironment.putAll(getTaskEnvironment(newDeploymentTask))
    // Clears the cached navigatable so the next access resolves against the new compose files.
    runtimeNavigatableLazy.drop()
  }

  override suspend fun deploy(
    promise: DockerDeferredRuntime<ComposeApplicationRuntime>,
    displayName: String,
  ): ComposeApplicationRuntime {
    val loggingPipe = promise.pipe
    // The console tab is selected on the EDT before the screen is cleared and output starts.
    withContext(Dispatchers.EDT) { ComposeApplicationRuntime.Companion.selectConsoleTab(promise) }
    loggingPipe.clearScreen()
    doDeploy(loggingPipe)
    // doDeploy swallows ApiTaskException, so a runtime object is returned even when the compose
    // command failed.
    return ComposeApplicationRuntime(context, composeProjectName, deployInfo.task.project)
  }

  @Throws(ServerRuntimeException::class)
  private suspend fun doDeploy(pipe: DockerTerminalPipe.WithTty) {
    val cliBuilder: AbstractDockerComposeCmdCliBuilder<*>
    // Example: services = ["web"], no force-recreate, no force-build, and "web" currently UP →
    // `restart web`; any other case, such as two services or a stopped one, runs `up` built from
    // the deployment settings.
    if (deployInfo.shouldRestartOnDeploy(composeProjectName, context)) {
      cliBuilder =
        buildRestartCommand(
          context.serverConfiguration
        ).withServices(*deployInfo.services)
    }
    else {
      cliBuilder = buildUpCommand(
        context.serverConfiguration).from(deployInfo.deployment)
    }

    var composeFiles: List<File> = deployInfo.composeFiles
    val transformer = serviceOrNull<DeploymentConfigTransformer>()
    if (transformer != null && transformer.isApplicable(deployInfo.task)) {
      // The patched list is used only for this command; deployInfo.composeFiles keeps the original
      // files.
      composeFiles = transformer.patchComposeFiles(composeFiles, deployInfo.task)
    }

    cliBuilder.withFiles(composeFiles.map { it.toPath() })
    cliBuilder.withProjectName(composeProjectName)
    cliBuilder.withEnvFile(deployInfo.envFile)
    // These fixed variables go on the builder, apart from myMergedEnvironment, which is passed to
    // the executor.
    cliBuilder.withEnvironment(
      mapOf(
        "COMPOSE_DOCKER_CLI_BUILD" to "1",
        DockerCliExecutor.ENABLE_BUILDKIT_ENV,
        DockerCliExecutor.DISABLE_CLI_HINTS_ENV)
    )
    try {
      cliExecutor.executeCli(cliBuilder, workDirectory.getPath(), pipe, myMergedEnvironment)
    }
    catch (e: ApiTaskException) {
      // Only a process that could not be created is shown to the user, on the EDT; every other
      // ApiTaskException is logged as a warning, and none is rethrown.
      if (e.cause is ProcessNotCreatedException) {
        withContext(Dispatchers.EDT) {
          notifyDockerComposeExecutionFailed(deployInfo.task.project, e.cause as ProcessNotCreatedException)
        }
      }
      else {
        logger.warn(e)
      }
    }
  }

  /**
   * Snapshot of one task's configuration, read once at construction; downOptions is a copy, and
   * services is turned into an array for the varargs call to withServices.
   */
  class DeployInfo(
    composeFiles: List<File>,
    task: DeploymentTask<DockerDeploymentConfiguration>,
  ) {
    val composeFiles: List<File>
    val task: DeploymentTask<DockerDeploymentConfiguration>
    val deployment: DockerDeploymentConfiguration
    val downOptions: DockerComposeDownOptions
    val envFile: String?
    val services: Array<String>

    init {
      this.composeFiles = composeFiles
      this.task = task
      val configuration: DockerDeploymentConfiguration = this.task.getConfiguration()
      deployment = configuration
      downOptions = deployment.copyComposeDownOptions()
      envFile = deployment.envFilePath
      services = ArrayUtilRt.toStringArray(deployment.services)
    }
  }
}

private val logger by lazy { Logger.getInstance(DockerComposeDeployer::class.java) }

/**
 * Restart is chosen only for exactly one requested service that is running, when the configuration
 * asks neither to recreate nor to build.
 */
private fun DockerComposeDeployer.DeployInfo.shouldRestartOnDeploy(composeProject: String, context: DockerRuntimeContext): Boolean {
  if (services.size != 1) return false
  if (deployment.isUpForceRecreate) return false
  if (DockerComposeDeploymentSourceType.getInstance().isForceBuild(deployment)) return false
  val runtime = context.runtimesManager.findComposeService(composeProject, services[0])
  return runtime?.serviceStatus == ComposeServiceStatus.UP // redeploy by restarting only if one specific service is requested and it is currently running
}

fun DeploymentTask<DockerDeploymentConfiguration>.computeComposeProjectName(context: DockerRuntimeContext): String {
  val composeFiles = getComposeFiles()
  return computeComposeProjectName(context, composeFiles, computeWorkingDir(composeFiles))
}

private fun DeploymentTask<DockerDeploymentConfiguration>.computeComposeProjectName(context: DockerRuntimeContext,
                                                                                    composeFiles: List<File>,
                                                                                    workdir: File): String {
  // A blank configured name counts as absent, so the search moves on to the compose files and then
  // to the folder.
  return configuration.composeProjectName.nullize(true) ?: run {
    // try to read "name" from one of compose files
    val parser = DockerComposeFileConfigurationProvider.instance
    val deployment = DockerComposeDeployer.DeployInfo(composeFiles, this)
    val name: String? = runCatching {
      // Only v2 configurations carry a name, and v1 gives null. A parse exception is logged as a
      // warning and also treated as null.
      parser.getConfigFor(context.serverConfiguration, deployment.composeFiles.map(File::getPath)).accept(object : DockerComposeConfiguration.Visitor<String> {
        override fun visit(configuration: DockerComposeConfigurationV1): String? {
          return null
        }

        override fun visit(configuration: DockerComposeConfigurationV2): String? {
          return configuration.name
        }
      })
    }.also { res ->
      res.exceptionOrNull()?.let {
        logger.warn(it)
      }
    }.getOrNull()
    name
    ?: ComposeApplicationRuntime.computeEnvVarAwareProjectName(Paths.get(workdir.path), deployment.envFile.nullize(true))
  }
}

/**
 * The primary source file comes first, then the secondary files; entries that resolveFile cannot
 * resolve are dropped, so if the primary is missing, a secondary file becomes the first entry.
 */
fun DeploymentTask<DockerDeploymentConfiguration>.getComposeFiles(): List<File> =
  LinkedList<String?>().also { list ->
    list.add(configuration.sourceFilePath)
    list.addAll(configuration.secondarySourceFiles)
  }.mapNotNull {
    resolveFile(project, it)
  }

// filter out entries with empty key
private fun getTaskEnvironment(task: DeploymentTask<DockerDeploymentConfiguration>) =
  task.configuration.envVars.filter { it.name.isNotEmpty() }.associate { it.name.trim() to it.value.trim() }

/**
 * The working directory is the parent of the first file after validation; validation runs first,
 * so [0] cannot fail on an empty list.
 */
@Throws(ServerRuntimeException::class)
private fun computeWorkingDir(composeFiles: List<File>) : File =
  composeFiles.also { validateComposeFiles(it) }[0].parentFile

@Throws(ServerRuntimeException::class)
private fun validateComposeFiles(files: List<File>) {
  if (files.isEmpty()) throw ServerRuntimeException("Compose file is not specified")
  // Throws for the first entry that is missing or is not a regular file, such as a directory.
  files.firstOrNull { !it.exists() || !it.isFile }?.let {
    throw ServerRuntimeException("Can't read compose file at $it")
  }
}
