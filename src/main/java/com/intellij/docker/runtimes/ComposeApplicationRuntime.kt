/*
 * Represents one Docker Compose project as a parent node in the services view, built from the
 * service runtimes and labelled networks that the shared runtimes manager reports for its project
 * name. Start, stop, restart and down each build a compose command scoped to the project name and
 * the union of the services' compose files, switch the details view to the console tab, and run
 * the command inside a status transition through the executor. When a deferred runtime with a
 * compose deployer exists, its executor, work directory, terminal pipe, down options and env file
 * are used; otherwise defaults are created on each access. The aggregate status is computed lazily
 * from the services' container states and cached until updateStatus drops it.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerComposeDownOptions
import com.intellij.docker.DockerComposeDownOptionsImpl
import com.intellij.docker.DockerComposeStatus
import com.intellij.docker.DockerStatus
import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.compose.cli.DockerComposeDownCliBuilder
import com.intellij.docker.agent.terminal.pipe.DockerBasePipe
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.isComposeFilesLabelSupported
import com.intellij.docker.compose.cli.buildDownCommand
import com.intellij.docker.compose.cli.buildRestartCommand
import com.intellij.docker.compose.cli.buildStartCommand
import com.intellij.docker.compose.cli.buildStopCommand
import com.intellij.docker.compose.cli.toKind
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.deploy.DockerComposeDeployer
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.scaffold.button
import com.intellij.docker.ui.utils.getComposeProjectIcon
import com.intellij.docker.ui.utils.withNaturalSorting
import com.intellij.docker.utils.makeTerminalPipeWithTty
import com.intellij.docker.view.details.DockerLoggingHandlerTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.docker.view.details.compose.DockerComposeProjectDashboardTab
import com.intellij.docker.view.selectDetailsTab
import com.intellij.execution.services.ServiceViewItemState
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.remoteServer.util.CloudNotifier
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.concurrency.SynchronizedClearableLazy
import com.intellij.util.text.nullize
import java.nio.file.Path
import kotlin.io.path.name
import org.jetbrains.annotations.Nls

private const val COMPOSE_PROJECT_NAME_ENV = "COMPOSE_PROJECT_NAME"

class ComposeApplicationRuntime(
  context: DockerRuntimeContext,
  val composeProjectName: String,
  project: Project,
) : DockerRuntimeBase(context, project), DockerParentRuntime {
  /**
   * Holds the computed status until updateStatus drops it; the next doGetStatus call then reruns
   * createStatus against the current services.
   */
  private val myStatus = SynchronizedClearableLazy { createStatus() }
  override val detailsProvider = DockerRuntimeDetailsProvider {
    buildList {
      add(DockerComposeProjectDashboardTab(it, this@ComposeApplicationRuntime))

      // The console tab is added only when no deferred runtime exists, so the pipe attached to it
      // is then a freshly made one with the cursor hidden.
      if (DockerRuntime.getDeferredRuntime(this@ComposeApplicationRuntime) == null) {
        createConsoleTab(this@ComposeApplicationRuntime, it)
          .apply { attachPipe(loggingPipe as DockerBasePipe) }
          .also { add(it) }
      }
    }
  }

  private val deployer: DockerComposeDeployer?
    get() = DockerRuntime.getDeferredRuntime(this)?.deployer as? DockerComposeDeployer

  /**
   * Without a deployer each read builds a new executor from the context, and workDirectory is
   * null, so commands run with no explicit directory.
   */
  private val executor: ComposeCliExecutor
    get() = deployer?.cliExecutor ?: ComposeCliExecutor(context)

  private val workDirectory: String?
    get() = deployer?.workDirectory?.path

  private val loggingPipe: DockerTerminalPipe.WithTty
    get() = DockerRuntime.getDeferredRuntime(this)?.pipe ?: makeTerminalPipeWithTty().setShowCursor(false)

  val serviceRuntimes: List<ComposeServiceRuntime>
    get() = context.runtimesManager.findComposeServices(composeProjectName)

  /**
   * A network belongs to the project when its com.docker.compose.project label equals the project
   * name; networks without labels are excluded.
   */
  val networks: List<DockerNetworkRuntime>
    get() = context.runtimesManager.networks.values
      .filter { it.network.labels?.get("com.docker.compose.project") == composeProjectName }

  override val presentableName: String
    get() = "Docker-compose: $composeProjectName"

  /**
   * Services come first, then networks, each group sorted on its own.
   */
  override val children: List<DockerRuntime>
    get() = serviceRuntimes.withNaturalSorting() + networks.withNaturalSorting()

  override fun doGetStatus(): DockerStatus = myStatus.value

  @JvmOverloads
  internal suspend fun executeCli(cliBuilder: AbstractDockerComposeCmdCliBuilder<*>, pipe: DockerTerminalPipe.WithTty? = loggingPipe, additionalEnvs: Map<String, String> = emptyMap()) {
    executor.executeCli(cliBuilder, workDirectory, pipe, additionalEnvs)
  }

  fun cancelCurrentProcess() {
    // Tab selection is skipped off the dispatch thread; the cancellation itself runs either way.
    if (ApplicationManager.getApplication().isDispatchThread) {
      selectConsoleTab(this)
    }
    executor.cancelCurrentProcess()
  }
  
  /**
   * Each compose file is listed once, in the order it first appears across the services.
   */
  val composeFiles: List<Path>
    get() = serviceRuntimes.flatMap { it.composeFiles }.distinct()

  fun isValidRuntime(): Boolean = serviceRuntimes.isNotEmpty()

  /**
   * Services without containers are left out of the checks below, so when none remain,
   * isAllServicesRunning and isAllServicesStopped are both true and isAnyServiceRunning is false.
   */
  private val servicesWithContainers: List<ComposeServiceRuntime>
    get() = serviceRuntimes.filter { it.isContainsContainers }

  fun isAllServicesWithoutContainers(): Boolean = serviceRuntimes.all { !it.isContainsContainers }

  fun isAllServicesRunning(): Boolean {
    return servicesWithContainers.all { it.isAnyContainerRunning() }
  }

  private fun isAllServicesStopped(): Boolean {
    return servicesWithContainers.none { it.isAnyContainerRunning() }
  }

  fun isAnyServiceRunning(): Boolean {
    return servicesWithContainers.any { it.isAnyContainerRunning() }
  }

  suspend fun startAllServices() {
    buildStartCommand(context.serverConfiguration).apply {
      withFiles(this@ComposeApplicationRuntime.composeFiles)
      withProjectName(this@ComposeApplicationRuntime.composeProjectName)
    }.also {
      selectConsoleTab(this)

      runStatusTransition(DockerTransitionStatus.STARTING) {
        executeCli(it)
      }
    }
  }

  suspend fun stopAllServices() {
    buildStopCommand(context.serverConfiguration).apply {
      withProjectName(this@ComposeApplicationRuntime.composeProjectName)
      withFiles(this@ComposeApplicationRuntime.composeFiles)
    }.also {
      selectConsoleTab(this)

      runStatusTransition(DockerTransitionStatus.STOPPING) {
        executeCli(it)
      }
    }
  }

  /**
   * Returns the result of the tab selection; the command itself comes from downCommand.
   */
  suspend fun down(downOptions: DockerComposeDownOptions? = null) = selectConsoleTab(this).also {
    runStatusTransition(DockerTransitionStatus.DELETING) { executeCli(this.downCommand(downOptions)) }
  }

  suspend fun restartAllRunningServices() {
    // Only services whose status is UP are named, so stopped services stay stopped across the
    // restart.
    val names = serviceRuntimes.filter { it.serviceStatus == ComposeServiceStatus.UP }
      .map { it.serviceName }
    buildRestartCommand(context.serverConfiguration)
      .apply {
        withServices(*names.toTypedArray())
        withProjectName(this@ComposeApplicationRuntime.composeProjectName)
        withFiles(this@ComposeApplicationRuntime.composeFiles)
      }.also {
        selectConsoleTab(this)

        runStatusTransition(DockerTransitionStatus.STARTING) {
          executeCli(it)
        }
      }
  }

  fun findService(@Nls serviceName: String) = serviceRuntimes.find { it.serviceName == serviceName }

  private fun downCommand(downOptions: DockerComposeDownOptions?): DockerComposeDownCliBuilder {
    return buildDownCommand(context.serverConfiguration)
      .withFiles(composeFiles)
      .withProjectName(composeProjectName)
      .let {
        // Explicit options win over the deployer's saved down options, which win over defaults;
        // the env file is also taken from the deployer and is null without one.
        val options = downOptions
                      ?: deployer?.deployInfo?.downOptions
                      ?: DockerComposeDownOptionsImpl()
        it
          .withRemoveVolumes(options.isRemoveVolumesOnComposeDown)
          .withRemoveOrphans(options.removeOrphansOnComposeDown)
          .withRemoveImages(options.removeImagesOnComposeDown.toKind())
      }
      .withEnvFile(deployer?.deployInfo?.envFile)
  }

  internal fun updateStatus() {
    myStatus.drop()
  }

  private fun createStatus(): DockerStatus {
    return when {
      // Branches are tested in order, so a project whose services all lack containers gets the
      // plain icon with empty text before any version or health check.
      isAllServicesWithoutContainers() -> DockerStatus.create(getComposeProjectIcon(ComposeServiceStatus.WITHOUT_CONTAINERS)) { "" }
      
      // The error applies only when no service's compose version supports the compose-files label;
      // one supporting service is enough to go on.
      serviceRuntimes.none { it.composeVersion.isComposeFilesLabelSupported() } -> 
        DockerComposeStatus.Project(ComposeServiceStatus.ERROR, 
                                    DockerBundle.messagePointer("DockerComposeApplication.unsupported.version.message"))
      
      !isValidRuntime() -> DockerComposeStatus.Project(ComposeServiceStatus.ERROR)
      
      isAllServicesStopped() -> DockerComposeStatus.Project(ComposeServiceStatus.STOPPED)
      
      // Unhealthy is tested before healthy, so one unhealthy container marks the whole project
      // unhealthy even when others are healthy.
      servicesWithContainers.any { it.isAnyContainerUnhealthy() } ->
        DockerComposeStatus.Project(ComposeServiceStatus.UNHEALTHY, null, DockerBundle.messagePointer("Container.health.status.unhealthy"))
      
      servicesWithContainers.any { it.isAnyContainerHealthy() } ->
        DockerComposeStatus.Project(ComposeServiceStatus.HEALTHY, null, DockerBundle.messagePointer("Container.health.status.healthy"))
      
      else -> DockerComposeStatus.Project(ComposeServiceStatus.UP)
    }
  }

  override fun getNodePresentation(state: ServiceViewItemState): PresentationData {
    return ComposePresentableDelegate(this).getNodePresentation(state)
  }

  /**
   * Computed once on first use: the deployer's navigatable if there is one, otherwise one backed
   * by the first compose file found on the local file system.
   */
  override val runtimeNavigatable: DockerRuntimeNavigatable? by lazy {
    deployer?.runtimeNavigatable
    ?: DockerRuntimeVirtualFileNavigatable(project) { composeFiles.firstOrNull()?.let {
      LocalFileSystem.getInstance().findFileByIoFile(it.toFile())
    }}
  }

  override fun getHeaderComponent(scaffold: Scaffold): Scaffold.SimpleSegment {
    return scaffold.segment {
      textFragment {
        icon = status.icon
        append(presentableName, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
      }
      textFragment {
        val runtimes = serviceRuntimes
        // Counts services with at least one running container against all services, including
        // those without containers; for example 2 running services out of 3.
        val runningServicesCount = runtimes.count { it.isAnyContainerRunning() }
        append(DockerBundle.message("Docker.running.state", runningServicesCount, runtimes.size), SimpleTextAttributes.REGULAR_ATTRIBUTES)
      }
      // Each lambda gates its action; with no services isValidRuntime is false, which turns all
      // four off.
      button(actionId = "Docker.RemoteServers.StartAllComposeApp") { isValidRuntime() && !isAllServicesRunning() }
      button(actionId = "Docker.RemoteServers.RestartComposeApp") { isValidRuntime() && isAnyServiceRunning() }
      button(actionId = "Docker.RemoteServers.StopComposeApp") { isValidRuntime() && isAnyServiceRunning() }
      button(actionId = "Docker.RemoteServers.DownComposeApp") { isValidRuntime() && !isAllServicesWithoutContainers() }
    }
  }

  companion object {
    @JvmField
    val COMPOSE_NOTIFIER = CloudNotifier("docker-compose")

    /**
     * Finds the tab by its localized title, the same bundle key createConsoleTab uses for the tab
     * name.
     */
    internal fun selectConsoleTab(runtime: DockerRuntime) = runtime.selectDetailsTab(DockerBundle.message("ConsoleTab.title"))

    internal fun createConsoleTab(runtime: DockerRuntime, tabManager: DockerTabManager) = DockerLoggingHandlerTab.Piped(tabManager,
        runtime,
        DockerBundle.messagePointer("ConsoleTab.title"),
        false)
    
    /**
     * Detects the compose project name: from the env file, then the COMPOSE_PROJECT_NAME variable,
     * and otherwise the erased name of the work directory.
     *
     * @param workDirectory - docker compose file location
     * @return the project name
     */
    fun computeEnvVarAwareProjectName(workDirectory: Path, envFileName: String? = null) =
        tryFindProjectNameInEnvFile(workDirectory, envFileName)
          ?: System.getenv("COMPOSE_PROJECT_NAME").nullize(true)
          ?: computeErasedProjectName(workDirectory.name)

    /**
     * Resolves envFileName, or .env when it is null, against the work directory and takes the
     * first line whose trimmed text starts with COMPOSE_PROJECT_NAME; for example the line
     * COMPOSE_PROJECT_NAME = shop yields shop. A missing file or a directory gives null, so the
     * caller moves on to the environment variable.
     */
    private fun tryFindProjectNameInEnvFile(workDirectory: Path, envFileName: String? = null) =
        VfsUtil.findFile(workDirectory.resolve(envFileName ?: ".env"), false)
          ?.takeUnless { it.isDirectory }
          ?.inputStream
          ?.reader()
          ?.readLines()
          ?.find { it.trim().startsWith("COMPOSE_PROJECT_NAME") }
          ?.substringAfter("=")
          ?.trim()

    /**
     * Removes every character outside the allowed set, then lowercases; for example My App_v2!
     * loses the space and the exclamation mark and becomes myapp_v2.
     */
    fun computeErasedProjectName(name: String): String =
        StringUtil.toLowerCase(name.replace(Regex("[^a-zA-Z0-9-_]+"), ""))

  }
}
