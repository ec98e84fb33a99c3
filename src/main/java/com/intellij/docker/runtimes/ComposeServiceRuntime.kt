/*
 * Represents one service of a Compose application as a node whose children are that service's
 * containers. Its status is computed from the containers and cached until
 * updateParentAndSelfStatus drops it and tells the parent to update. Each action builds a compose
 * CLI command limited to this service and fills in the parent's compose files and project name. It
 * then runs the command through the parent, writing output to one shared terminal pipe that also
 * feeds the console tab. Start, stop, restart, up and delete run inside a status transition; pull,
 * build, exec, run and scale do not.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerComposeStatus
import com.intellij.docker.DockerContainerStatus
import com.intellij.docker.DockerStatus
import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.ComposeVersion
import com.intellij.docker.agent.util.isComposeFilesLabelSupported
import com.intellij.docker.compose.ComposeNavigatableHelper
import com.intellij.docker.compose.cli.buildBuildCommand
import com.intellij.docker.compose.cli.buildExecCommand
import com.intellij.docker.compose.cli.buildPullCommand
import com.intellij.docker.compose.cli.buildRestartCommand
import com.intellij.docker.compose.cli.buildRmCommand
import com.intellij.docker.compose.cli.buildRunCommand
import com.intellij.docker.compose.cli.buildStartCommand
import com.intellij.docker.compose.cli.buildStopCommand
import com.intellij.docker.compose.cli.buildUpCommand
import com.intellij.docker.getPathToStore
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.withNaturalSorting
import com.intellij.docker.utils.makeTerminalPipeWithTty
import com.intellij.docker.view.details.DockerLoggingHandlerTab
import com.intellij.execution.services.ServiceViewItemState
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.concurrency.SynchronizedClearableLazy
import com.intellij.util.io.await
import java.io.File
import java.nio.file.Path
import org.jetbrains.annotations.ApiStatus

/**
 * Subclasses supply parent, containers and composeFiles; status, children, navigation and every
 * command here are derived from those three.
 */
abstract class ComposeServiceRuntime(
  context: DockerRuntimeContext,
  val serviceName: String,
  val composeVersion: ComposeVersion,
  project: Project,
) : DockerRuntimeBase(context, project), DockerParentRuntime {

  override val presentableName = serviceName

  /**
   * Clearable lazy, so the status is computed on first read, kept, and recomputed only after
   * drop().
   */
  private val myStatus = SynchronizedClearableLazy { createStatus() }

  /**
   * Created on first use, then reused by the console tab and by every command, so all command
   * output lands in one console.
   */
  private val myPipe: DockerTerminalPipe.WithTty by lazy { makeTerminalPipeWithTty().setShowCursor(false) }

  override val runtimeNavigatable: DockerRuntimeNavigatable? by lazy {
    // No helper instance means no navigatable; otherwise the PSI lookup is deferred until first
    // needed and reads composeFiles at that moment.
    ComposeNavigatableHelper.getInstance()?.let { helper ->
      val composeService = lazy { findComposeService(helper, project, serviceName, composeFiles) }
      ComposeServiceRuntimeNavigatable(composeService)
    }
  }

  override val detailsProvider: DockerRuntimeDetailsProvider = DockerRuntimeDetailsProvider { details ->
    listOf(
      // Console tab fed by the service pipe.
      DockerLoggingHandlerTab.Piped(details, this, DockerBundle.messagePointer("ConsoleTab.title"), false).apply {
        attachPipe(myPipe)
      }
    )
  }

  abstract val parent: ComposeApplicationRuntime

  abstract val containers: List<DockerApplicationRuntime>

  abstract val composeFiles: Set<Path>

  val countOfContainers: Int
    get() = containers.size

  override fun getNodePresentation(state: ServiceViewItemState): PresentationData =
    ComposePresentableDelegate(this).getNodePresentation(state)

  override fun doGetStatus(): DockerStatus = myStatus.value

  /**
   * Children are the containers in natural sort order, so the tree order doesn't depend on the
   * order in which containers are listed.
   */
  final override val children: List<DockerRuntimeBase>
    get() = containers.withNaturalSorting()

  /**
   * Dropping first makes the next doGetStatus rebuild from current containers instead of returning
   * the cached value.
   */
  internal fun updateParentAndSelfStatus() {
    myStatus.drop()
    parent.updateStatus()
  }

  /**
   * Checks run in a fixed priority: no containers, unsupported compose version, none running, any
   * unhealthy, any healthy, else UP. For example, two running containers, one healthy and one
   * unhealthy, give UNHEALTHY with hasManyContainers true.
   */
  private fun createStatus(): DockerComposeStatus.Service {
    // The checks up to the running test share this one read of the abstract property; the health
    // helpers below read containers again.
    val containers = this.containers
    if (containers.isEmpty()) {
      return DockerComposeStatus.Service(ComposeServiceStatus.WITHOUT_CONTAINERS, false)
    }

    // True only for two or more containers; one container gives false.
    val hasManyContainers = containers.size > 1
    // Comes after the empty check, so a service without containers shows WITHOUT_CONTAINERS even
    // on a compose version lacking the files label.
    if (!composeVersion.isComposeFilesLabelSupported()) {
      return DockerComposeStatus.Service(
        ComposeServiceStatus.ERROR,
        hasManyContainers,
        DockerBundle.messagePointer("DockerComposeService.unsupported.version.message")
      )
    }
    if (containers.none { it.isRunning() }) {
      return DockerComposeStatus.Service(
        ComposeServiceStatus.STOPPED, hasManyContainers, DockerBundle.messagePointer("ComposeServiceRuntime.status.stopped")
      )
    }
    // Unhealthy is tested before healthy, so a single unhealthy container outranks any number of
    // healthy ones.
    if (isAnyContainerUnhealthy()) {
      return DockerComposeStatus.Service(ComposeServiceStatus.UNHEALTHY, hasManyContainers, null, DockerBundle.messagePointer(
        "Container.health.status.unhealthy"
      ))
    }
    if (isAnyContainerHealthy()) {
      return DockerComposeStatus.Service(ComposeServiceStatus.HEALTHY, hasManyContainers, null, DockerBundle.messagePointer(
        "Container.health.status.healthy"
      ))
    }
    return DockerComposeStatus.Service(ComposeServiceStatus.UP, hasManyContainers)
  }

  override fun toString(): String {
    return "@" + Integer.toHexString(hashCode()) + " id: " + serviceName + ", [SRV]"
  }

  suspend fun deleteAllContainers() {
    // Deletions run one at a time, each awaited before the next container is deleted.
    containers.forEach { it.deleteContainer().await() }
  }

  /**
   * Coarser than createStatus: ignores compose version and health, and one running container is
   * enough for UP, so one running plus one stopped gives UP.
   */
  val serviceStatus: ComposeServiceStatus
    get() = when {
      containers.isEmpty() -> ComposeServiceStatus.WITHOUT_CONTAINERS
      isAnyContainerRunning() -> ComposeServiceStatus.UP
      else -> ComposeServiceStatus.STOPPED
    }

  @Throws(ServerRuntimeException::class)
  suspend fun scaleService(number: Int) {
    // Scaling goes through a detached up with a replica count; a negative count becomes 0, e.g. -2
    // scales to 0.
    parent.executeCli(
      buildUpCommand(parent.context.serverConfiguration)
        .withDetached(true)
        .withServices(serviceName)
        .withServiceScaled(serviceName, number.coerceAtLeast(0)).fillBuilder(parent),
      myPipe
    )
  }

  @Throws(ServerRuntimeException::class)
  suspend fun startService() {
    val upCommand = buildStartCommand(parent.context.serverConfiguration)
      .withServices(serviceName)
    // The CLI call runs inside the STARTING transition.
    runStatusTransition(DockerTransitionStatus.STARTING) {
      parent.executeCli(upCommand.fillBuilder(parent), myPipe)
    }
  }

  @Throws(ServerRuntimeException::class)
  suspend fun stopService() {
    val upCommand = buildStopCommand(parent.context.serverConfiguration)
      .withServices(serviceName)
    runStatusTransition(DockerTransitionStatus.STOPPING) {
      parent.executeCli(upCommand.fillBuilder(parent), myPipe)
    }
  }

  @Throws(ServerRuntimeException::class)
  suspend fun restartService() {
    val upCommand = buildRestartCommand(parent.context.serverConfiguration)
      .withServices(serviceName)
    // Restart reports STARTING rather than a separate restarting state.
    runStatusTransition(DockerTransitionStatus.STARTING) {
      parent.executeCli(upCommand.fillBuilder(parent), myPipe)
    }
  }

  @Throws(ServerRuntimeException::class)
  suspend fun pullService() {
    val pullCommand = buildPullCommand(parent.context.serverConfiguration)
      .withServices(serviceName)
    parent.executeCli(pullCommand.fillBuilder(parent), myPipe)
  }

  @Throws(ServerRuntimeException::class)
  suspend fun buildService(pull: Boolean = false) {
    // pull defaults to false, so images are not pulled before building unless asked.
    val buildCommand = buildBuildCommand(parent.context.serverConfiguration)
      .withPull(pull)
      .withServices(serviceName)
    parent.executeCli(buildCommand.fillBuilder(parent), myPipe)
  }

  @Throws(ServerRuntimeException::class)
  suspend fun deleteService(stop: Boolean = false, force: Boolean = false) {
    // stop and force are passed straight through to the rm command; both default to false.
    val deleteCommand = buildRmCommand(parent.context.serverConfiguration)
      .withStop(stop)
      .withForce(force)
      .withServices(serviceName)
    runStatusTransition(DockerTransitionStatus.DELETING) {
      parent.executeCli(deleteCommand.fillBuilder(parent), myPipe)
    }
  }

  @Throws(ServerRuntimeException::class)
  suspend fun executeCommand(cmd: Array<String>) {
    // exec runs the command in the service's existing container, while runCommandInNewContainer
    // uses run, which starts a fresh one-off container.
    val execCommand = buildExecCommand(parent.context.serverConfiguration)
      .withCmd(cmd)
      .withService(serviceName)
    parent.executeCli(execCommand.fillBuilder(parent), myPipe)
  }

  @ApiStatus.Internal
  @Throws(ServerRuntimeException::class)
  suspend fun runCommandInNewContainer(cmd: Array<String>) {
    val runCommand = buildRunCommand(parent.context.serverConfiguration)
      .withCmd(cmd)
      .withService(serviceName)
    parent.executeCli(runCommand.fillBuilder(parent), myPipe)
  }


  @Throws(ServerRuntimeException::class)
  suspend fun upService(detached: Boolean = false) {
    // Not detached by default, so compose stays attached and streams its output to the pipe.
    val upCommand = buildUpCommand(parent.context.serverConfiguration)
      .withServices(serviceName)
      .withDetached(detached)
    runStatusTransition(DockerTransitionStatus.STARTING) {
      parent.executeCli(upCommand.fillBuilder(parent), myPipe)
    }
  }

  /**
   * Uses the parent's compose files and project name, not this service's composeFiles, so every
   * command addresses the whole application's file set.
   */
  private fun <Builder : AbstractDockerComposeCmdCliBuilder<Builder>> Builder.fillBuilder(parentRuntime: ComposeApplicationRuntime): Builder =
    withFiles(parentRuntime.composeFiles).withProjectName(parentRuntime.composeProjectName)

  companion object {
    private fun findComposeService(helper: ComposeNavigatableHelper?,
                                   project: Project,
                                   serviceName: String,
                                   files: Iterable<Path>): PsiElement? {
      // Returns null when the project is disposed or no helper is available. Example: a service
      // found in both a base file and an override file resolves to the element from the later file
      // in iteration order.
      return when {
        project.isDisposed -> null
        // Looks the service up in every file; the last match wins.
        else -> helper?.let { helper ->
          files.mapNotNull { filePath -> helper.findComposeService(project, filePath.toFile(), serviceName) }
            .reduceOrNull { _, next -> next }
        }
      }
    }

    /**
     * Checks if the service exists in the files set.
     */
    internal suspend fun isServiceExist(project: Project, serviceName: String, files: Set<Path>): Boolean {
      // The PSI lookup runs under a read action.
      return readAction {
        findComposeService(ComposeNavigatableHelper.getInstance(), project, serviceName, files) != null
      }
    }

    /**
     * Shortens all [paths] relative to [projectRef] and joins them to the string.
     * Falls back to the plain path when it can't be shortened.
     */
    private fun joinToShortenedPathsIfPossible(paths: Collection<File>, projectRef: Project?): String =
      paths.joinToString(", ") { path ->
        projectRef?.getPathToStore(path) ?: path.path
      }
  }

}

val ComposeServiceRuntime.isContainsContainers: Boolean
  get() = containers.isNotEmpty()

/**
 * all on an empty list is true, so a service with no containers counts as all running.
 */
fun ComposeServiceRuntime.isAllContainerRunning(): Boolean =
  containers.all { it.isRunning() }

fun ComposeServiceRuntime.isAnyContainerRunning(): Boolean =
  containers.any { it.isRunning() }

/**
 * Only tests that some container exposes the port; whether that container is running is not
 * checked here.
 */
fun ComposeServiceRuntime.isAnyContainerRunningWithPort(port: Int): Boolean {
  return containers.any { it.hasExposedPort(port) }
}

/**
 * False for a service with no containers.
 */
fun ComposeServiceRuntime.isAnyContainerNotRunning(): Boolean =
  containers.any { !it.isRunning() }

/**
 * Only the Up.Unhealthy status counts; stopped containers or containers without a health check
 * never match.
 */
fun ComposeServiceRuntime.isAnyContainerUnhealthy(): Boolean =
  containers.any { it.status is DockerContainerStatus.Up.Unhealthy }

/**
 * Only the Up.Healthy status counts, so containers without a health check don't make this true.
 */
fun ComposeServiceRuntime.isAnyContainerHealthy(): Boolean =
  containers.any { it.status is DockerContainerStatus.Up.Healthy }
