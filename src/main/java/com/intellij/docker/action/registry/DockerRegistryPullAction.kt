/*
 * Pulls a Docker image for a registry tag, or a whole repository, that is selected in the services
 * view. update sets the action's text by node kind, and disables the action while myEnable is
 * false or no Docker server exists. actionPerformed gathers the registry configuration, repository
 * and optional tag, and picks a server. It then clears myEnable, attaches a TTY terminal pipe to
 * the node's panel and starts the server connection. Finally it launches
 * DockerRegistryPullActionActionPerformedClosure on the shared Docker coroutine scope, passing the
 * pipe, the connection and this action. asyncPullImage turns a pull command on a DockerClient into
 * a future of a queue of byte chunks.
 */
package com.intellij.docker.action.registry

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.command.PullImageCmd
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.agent.progress.PromisingSerializedItemsCallback
import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.ui.utils.createTerminal
import com.intellij.docker.ui.utils.showSelectDockerServerDialog
import com.intellij.docker.utils.getDockerServers
import com.intellij.docker.view.registry.node.DockerRegistryNodeBase
import com.intellij.docker.view.registry.node.DockerRegistryTagNode
import com.intellij.docker.view.registry.node.DockerRepositoryNode
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerBase
import com.intellij.remoteServer.impl.runtime.log.TerminalHandlerBase
import com.intellij.util.text.nullize
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import kotlin.jvm.Volatile

class DockerRegistryPullAction :
  DumbAwareAction(DockerBundle.messagePointer("action.Docker.RemoteServers.PullImage.text")) {

  // false while a pull started by this action is still running
  @Volatile
  internal var myEnable = true

  /**
   * BGT makes the platform call update off the event dispatch thread, so update must not touch
   * Swing components.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    // With no registry node selected, the presentation is left as it was.
    val serviceNode = ServiceViewActionUtils.getTarget(e, DockerRegistryNodeBase::class.java) ?: return
    when (serviceNode) {
      is DockerRepositoryNode -> {
        e.presentation.text = DockerBundle.message("DockerRegistryServiceViewContributor.pull.repository.action")
        e.presentation.description = DockerBundle.message("DockerRegistryServiceViewContributor.pull.repository.action.description")
      }
      is DockerRegistryTagNode -> {
        e.presentation.text = DockerBundle.message("action.Docker.RemoteServers.PullImage.text")
        e.presentation.description = DockerBundle.message("action.Docker.RemoteServers.PullImage.description")
      }
      else -> {
        // Any other registry node kind hides the action, and the return skips the enabled check
        // below.
        e.presentation.setEnabledAndVisible(false)
        return
      }
    }
    // The same enabled rule applies to tag and repository nodes: no pull from this action is
    // pending and at least one Docker server is known.
    e.presentation.isEnabled = myEnable && getDockerServers().isNotEmpty()
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // Both nodes are looked up; a tag node supplies the tag and is preferred for the panel, and a
    // repository node is preferred for the configuration and repository.
    val tagNode = ServiceViewActionUtils.getTarget(e, DockerRegistryTagNode::class.java)
    val repoNode = ServiceViewActionUtils.getTarget(e, DockerRepositoryNode::class.java)

    // If neither node yields a configuration or repository, the method returns before any state
    // changes.
    val configuration: DockerRegistryConfiguration = repoNode?.configuration ?: tagNode?.configuration ?: return
    val repository: DockerRegistry.Repository = repoNode?.repository ?: tagNode?.tag?.repository ?: return
    val panel = tagNode?.panel ?: repoNode?.panel
    // A null tag means the whole repository is pulled; this choice later drives debugId and
    // taskName.
    val tag: String? = tagNode?.tag?.name
    val addresses: DockerRegistry.Addresses = repository.namespace.registry.addresses
    val namespace: String = repository.namespace.name
    val registry: String = repository.namespace.registry.addresses.registryAddress.address
    // Tag "latest" gives "RegistryTag:" followed by the registry address, namespace, repository
    // and ":latest"; without a tag the prefix is "RegistryRepo:" and the tag part is dropped.
    val debugId = if (tag == null) "RegistryRepo:${addresses.registryAddress}:$namespace:$repository"
    else "RegistryTag:${addresses.registryAddress}:$namespace:$repository:$tag"

    val servers = getDockerServers()
    // Exactly one server is used directly; otherwise the user chooses in a dialog, and cancelling
    // returns while myEnable is still true.
    val server = servers.singleOrNull()
                 ?: showSelectDockerServerDialog(e.project, servers,
                                                 DockerBundle.message("DockerRegistryServiceViewContributor.dialog.title"),
                                                 DockerBundle.message("DockerRegistryServiceViewContributor.dialog.label"),
                                                 DockerBundle.message("DockerRegistryServiceViewContributor.dialog.ok")) ?: return

    // Cleared before the async work starts, so update disables the action for its duration; this
    // method never sets it back to true.
    myEnable = false
    val pipe = DockerTerminalPipe.WithTty(DockerMainCoroutineScopeHolder.getInstance().scope).setShowCursor(false)
    val buildImageTerminal: TerminalHandlerBase = pipe.createTerminal(debugId, project)
    // The cast requires the terminal handler from createTerminal to also be a LoggingHandlerBase.
    panel?.setLoggingHandler(buildImageTerminal as LoggingHandlerBase)

    val connection: CompletableFuture<DockerServerRuntime> =
      DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server)
    // A connection that is already complete prints nothing, so the message only appears while the
    // runtime is still being set up.
    if (!connection.isDone) {
      val message = DockerBundle.message("DockerRegistryServiceViewContributor.connecting.message")
      pipe.printInfo(message)
    }
    val taskName =
      if (tag == null) DockerBundle.message("DockerRegistryServiceViewContributor.pull.repository.task")
      else DockerBundle.message("DockerTargetPullImageStep.description")
    // launch returns at once; the closure gets this action along with the pipe and connection, so
    // the later pull steps can reach the action's state.
    DockerMainCoroutineScopeHolder.getInstance().launch(
      block = DockerRegistryPullActionActionPerformedClosure(pipe, project, taskName, connection, addresses, configuration,
                                                             registry, namespace, repository, tag, this))
  }
}

/**
 * Builds the image reference as registry/namespace/repository: registry "host", namespace "team"
 * and repository "app" give "host/team/app", and a blank namespace gives "host/app".
 */
internal fun DockerClient.asyncPullImage(
  registry: String,
  namespace: String?,
  repository: String,
  tag: String?,
): CompletableFuture<BlockingQueue<ByteArray>> {
  val future = CompletableFuture<BlockingQueue<ByteArray>>()
  // nullize(true) turns blank as well as empty strings into null, so whitespace never yields a
  // stray slash.
  val nsOrEmpty = namespace.nullize(true)?.let { "$it/" } ?: ""
  val pullingImageCmd: PullImageCmd = pullImageCmd("${registry}/${nsOrEmpty}${repository}")
  // The tag is only set when one is given.
  tag?.let { pullingImageCmd.withTag(it) }
  try {
    // use closes the command once exec returns; the future itself is completed through
    // PromisingSerializedItemsCallback.
    pullingImageCmd.use { cmd ->
      cmd.exec(PromisingSerializedItemsCallback(future))
    }
  }
  catch (e: Exception) {
    // Failures thrown while starting the command go into the future instead of out of this
    // function, so callers handle a single failure path.
    future.completeExceptionally(e)
  }
  return future
}
