/*
 * Wraps one Docker container reported by the agent as a dashboard runtime. It caches the agent
 * container, its compose data and a status derived from the container state in volatile fields, so
 * values written by one thread are seen by others. setAgentApplication swaps in a fresh container
 * snapshot and can recompute the status, while setStatus also makes the owning compose service
 * recompute its own and its parent's status. Lifecycle and I/O calls forward to the agent
 * container; start, restart, stop and delete pass through runStatusTransition with a transition
 * status. The header shows the container, its image and its compose project, with buttons whose
 * visibility follows the current status.
 */
package com.intellij.docker.runtimes

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerContainerStatus
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerStatus
import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentContainerState
import com.intellij.docker.agent.devcontainers.Devcontainer.Companion.asDevcontainer
import com.intellij.docker.agent.pipe.DockerLogPipe
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.DockerComposeData
import com.intellij.docker.agent.util.getComposeData
import com.intellij.docker.agent.util.DockerUtil
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.scaffold.additionalAction
import com.intellij.docker.ui.scaffold.button
import com.intellij.docker.ui.utils.select
import com.intellij.docker.utils.image
import com.intellij.docker.view.details.shortenDockerId
import com.intellij.docker.view.details.container.DockerContainerDetailsProvider
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.execution.ParametersListUtil
import java.util.concurrent.CompletableFuture

class DockerApplicationRuntime(context: DockerRuntimeContext, container: DockerAgentContainer, project: Project) :
  DockerContainerRuntime(context, project) {
  /**
   * Replaced as a whole by setAgentApplication, and every getter below reads through it, so they
   * all reflect the latest snapshot.
   */
  @Volatile
  private var myAgentApplication: DockerAgentContainer = container

  /**
   * Recomputed each time the agent container is replaced; when null, setStatus skips the
   * compose-service update and the header leaves out the compose project link.
   */
  @Volatile
  private var myComposeData: DockerComposeData? = container.getComposeData()

  /**
   * Starts from the container state at construction time and is then changed only through
   * setStatus.
   */
  @Volatile
  private var myStatus: DockerStatus = createStatusFromAgentContainer(container)

  override val agentApplication: DockerAgentContainer
    get() = myAgentApplication

  val server: RemoteServer<DockerCloudConfiguration>
    get() = context.server
  val agent: DockerAgent
    get() = context.agent
  val agentContainer: DockerAgentContainer
    get() = agentApplication
  val containerName: String?
    get() = agentApplication.containerName
  val composeData: DockerComposeData?
    get() = myComposeData
  private val myContainerNames: Array<String>
    get() = agentApplication.containerNames
  override fun doGetStatus(): DockerStatus = myStatus

  /**
   * Compose data is refreshed before setStatus runs, so the compose service that gets notified is
   * the one the new snapshot belongs to; with withNewStatus false the current status is kept as it
   * is.
   */
  internal fun setAgentApplication(newAgentContainer: DockerAgentContainer, withNewStatus: Boolean) {
    myAgentApplication = newAgentContainer
    myComposeData = newAgentContainer.getComposeData()
    if (withNewStatus) {
      setStatus(createStatusFromAgentContainer(newAgentContainer))
    }
  }

  /**
   * The field is assigned before the compose service is notified, so a recomputation that reads
   * this runtime's status sees the new value.
   */
  internal fun setStatus(status: DockerStatus) {
    myStatus = status
    myComposeData?.let {
      context.runtimesManager.findComposeService(it.project, it.service)?.updateParentAndSelfStatus()
    }
  }

  override val detailsProvider: DockerRuntimeDetailsProvider
    get() = DockerContainerDetailsProvider(this)

  override fun getHeaderComponent(scaffold: Scaffold): Scaffold.SimpleSegment {
    return scaffold.segment {
      textFragment {
        icon = status.icon
        // Container names carry a leading slash, so "/web" is shown as "web"; a null name is shown
        // as "<unknown>".
        val containerName = containerName?.removePrefix("/") ?: "<unknown>"
        append(containerName, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        // The shortened id is shown in grey text, and the full id is placed in the tooltip.
        append((" " + id.shortenDockerId()), SimpleTextAttributes.GRAYED_ATTRIBUTES)
        toolTipText = id
      }
      // The image fragment appears only when an image runtime is found; clicking its name selects
      // that runtime.
      this@DockerApplicationRuntime.image?.let { imageRuntime ->
        textFragment {
          icon = DockerIcons.SingleImage
          val imageName = imageRuntime.presentableName
          append(imageName, SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES,
                 { imageRuntime.select() }
          )
          toolTipText = this@DockerApplicationRuntime.imageId
        }
      }

      myComposeData?.let { composeData ->
        val composeProject = composeData.project
        // The compose link is added only when the manager still knows a runtime for this compose
        // project name.
        context.runtimesManager.findComposeProject(composeProject)?.let { composeProjectRuntime ->
          textFragment {
            icon = composeProjectRuntime.status.icon
            append(
              composeProjectRuntime.presentableName, SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES,
              { composeProjectRuntime.select() }
            )
          }
        }
      }

      // The visibility lambdas are re-evaluated against the current status, so buttons follow status
      // changes without rebuilding the header.
      button(actionId = "Dev.Container.Connect",
             isVisible = { status !is DockerTransitionStatus && agentContainer.asDevcontainer() != null })
      // Start is offered only when the status is not an Up state and no transition is in progress;
      // restart, stop and terminal are offered whenever the status is an Up state.
      button(name = DockerBundle.message("DockerContainerDashboardTab.button.start"), actionId = "Docker.RemoteServers.StartContainer",
             isVisible = { !isRunning() && status !is DockerTransitionStatus })
      button(name = DockerBundle.message("DockerContainerDashboardTab.button.restart"),
             actionId = "Docker.RemoteServers.RestartContainer", isVisible = this@DockerApplicationRuntime::isRunning)
      button(name = DockerBundle.message("DockerContainerDashboardTab.button.stop"),
             actionId = "Docker.RemoteServers.StopContainer", isVisible = this@DockerApplicationRuntime::isRunning)
      button(name = DockerBundle.message("DockerContainerDashboardTab.button.terminal"),
             actionId = "Docker.RemoteServers.CreateTerminal", isVisible = this@DockerApplicationRuntime::isRunning)
      additionalAction("Docker.RemoteServers.ShowContainerFiles")
      additionalAction("Docker.RemoteServers.InspectContainerOrImage")
      additionalAction("Docker.RemoteServers.CopyContainerImageId")
      additionalAction("Docker.RemoteServers.CopyContainerId")
    }

  }

  //region convenience methods
  fun isRunning(): Boolean = status is DockerContainerStatus.Up
  /**
   * Like isRunning and isStopped, this checks the status class, not the agent container state.
   */
  fun isPaused(): Boolean = status is DockerContainerStatus.Paused

  fun isStopped(): Boolean = status is DockerContainerStatus.Stopped

  /**
   * True only when the private port is published on the same host port: 8080->8080 matches
   * hasExposedPort(8080), but 8080->32768 does not.
   */
  fun hasExposedPort(port: Int): Boolean = agentContainer.container.ports.any { it.privatePort == port && it.publicPort == port }
  //endregion

  //region delegates
  override fun startContainer(): CompletableFuture<Unit> =
    runStatusTransition(DockerTransitionStatus.STARTING, agentApplication.startContainer())

  /**
   * Restart reuses the STARTING transition status.
   */
  override fun restartContainer(): CompletableFuture<Unit> =
    runStatusTransition(DockerTransitionStatus.STARTING, agentApplication.restartContainer())

  /**
   * Pause and unpause set no transition status; the status changes only when setStatus or
   * setAgentApplication is called.
   */
  override fun pauseContainer(): CompletableFuture<Unit> =
    agentApplication.pauseContainer()

  override fun unpauseContainer(): CompletableFuture<Unit> =
    agentApplication.unpauseContainer()

  override fun stopContainerAsync(): CompletableFuture<Unit> =
    runStatusTransition(DockerTransitionStatus.STOPPING, agentApplication.stopContainer())
  //endregion

  //region delegates to the agent container
  override fun deleteContainer(): CompletableFuture<Unit> {
    return runStatusTransition(DockerTransitionStatus.DELETING, agentApplication.deleteContainer())
  }

  override fun showLog(showTimestamps: Boolean, tail: Int): CompletableFuture<DockerLogPipe> {
    return agentApplication.showLog(showTimestamps, tail)
  }

  override fun processesJson(): CompletableFuture<String> {
    return agentApplication.computeProcessesJson()
  }

  override fun attach(): CompletableFuture<DockerTerminalPipe> {
    return agentApplication.attach()
  }

  override fun exec(command: String, asRoot: Boolean): CompletableFuture<DockerTerminalPipe> {
    // The command string is split with ParametersListUtil's quoting rules, so sh -c "ls -l"
    // becomes three arguments; asRoot passes user "root", otherwise no user is given.
    return agentApplication.exec(ParametersListUtil.parseToArray(command), user = if (asRoot) "root" else null)
  }

  override fun captureExecOutput(command: Array<String>, includeErr: Boolean): CompletableFuture<ByteArray> {
    return agentApplication.captureExecOutput(command, includeErr)
  }

  override fun updateContainer(modifyConfig: (CreateContainerCmd) -> Unit): CompletableFuture<Unit> {
    return agentApplication.updateContainer(modifyConfig)
  }
  //endregion

  override fun toString(): String = "@${Integer.toHexString(hashCode())} id: ${DockerUtil.shortedId(id)}, [CNT]: ${myContainerNames.contentToString()}"
}

/**
 * Created and exited containers both map to Stopped, as does any state not listed. The three
 * running variants with health information map to Up subtypes, so isRunning is true for each of
 * them.
 */
private fun createStatusFromAgentContainer(agentApplication: DockerAgentContainer): DockerStatus  {
  return when(agentApplication.containerState) {
    DockerAgentContainerState.CREATED -> DockerContainerStatus.Stopped()
    DockerAgentContainerState.RUNNING -> DockerContainerStatus.Up.Running()
    DockerAgentContainerState.PAUSED -> DockerContainerStatus.Paused()
    DockerAgentContainerState.EXITED -> DockerContainerStatus.Stopped()
    DockerAgentContainerState.HEALTH_CHECK_STARTING -> DockerContainerStatus.Up.CheckHealthy()
    DockerAgentContainerState.RUNNING_HEALTHY -> DockerContainerStatus.Up.Healthy()
    DockerAgentContainerState.RUNNING_UNHEALTHY -> DockerContainerStatus.Up.Unhealthy()
    else -> DockerContainerStatus.Stopped()
  }
}
