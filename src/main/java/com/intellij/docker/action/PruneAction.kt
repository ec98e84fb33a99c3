/*
 * Prunes unused Docker objects after the user confirms. It works either for a whole connected
 * server or for one group node in the services view: containers, images, networks or volumes.
 * update makes the action visible for a connected server node with a project, or for one of those
 * four group kinds. actionPerformed maps the selected node to a docker-java PruneType, with null
 * standing for the whole server, and passes it with the node's client to runPruneCommand.
 * runPruneCommand picks the dialog text, switches to the EDT to ask yes/no, and runs the prune
 * only on a yes answer.
 */
package com.intellij.docker.action

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.model.PruneType
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PruneAction : DockerRuntimeAsyncAction() {
  companion object {
    // A null type prunes every kind of object
    private suspend fun runPruneCommand(client: DockerClient, type: PruneType?, project: Project) {
      // The confirmation text depends on the prune type. Any PruneType other than these four
      // throws before a dialog is shown.
      val message = when (type) {
        null -> DockerBundle.message("PruneAction.dialog.all.message")
        PruneType.CONTAINERS -> DockerBundle.message("PruneAction.dialog.containers.message")
        PruneType.NETWORKS -> DockerBundle.message("PruneAction.dialog.networks.message")
        PruneType.VOLUMES -> DockerBundle.message("PruneAction.dialog.volumes.message")
        PruneType.IMAGES -> DockerBundle.message("PruneAction.dialog.images.message")
        else -> throw IllegalArgumentException("Unknown prune type")
      }
      // The dialog has to be shown on the EDT, so the whole confirm-and-prune block runs in that
      // context.
      withContext(Dispatchers.EDT) {
        if (MessageDialogBuilder.yesNo(DockerBundle.message("action.Docker.RemoteServers.Prune.text"), message).ask(project)) {
          if (type == null) {
            // For a server-wide prune, one prune command is sent for each PruneType entry, in
            // declaration order.
            PruneType.entries.forEach {
              execOnIO(client.pruneCmd(it))
            }
          }
          else execOnIO(client.pruneCmd(type))
        }
      }
    }
  }

  override fun update(e: AnActionEvent) {
    val serverNode = ServiceViewActionUtils.getTarget(e, DockerServerRuntime::class.java)
    // Only visibility is set here. A server node counts only while it is connected; otherwise the
    // group check below decides.
    if (e.project != null && serverNode != null && serverNode.isConnected) {
      e.presentation.isVisible = true
    }
    else {
      val runtime = ServiceViewActionUtils.getTarget(e, DockerGroupRuntime::class.java)
      // Only these four group kinds show the action; any other group, or no group, hides it.
      e.presentation.isVisible = runtime is DockerGroupRuntime.ContainersGroup ||
                                 runtime is DockerGroupRuntime.ImagesGroup ||
                                 runtime is DockerGroupRuntime.NetworksGroup ||
                                 runtime is DockerGroupRuntime.VolumesGroup
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    val serverNode = ServiceViewActionUtils.getTarget(e, DockerServerRuntime::class.java)
    // A server node takes precedence over a group node and prunes everything, with null as the
    // type.
    if (e.project != null && serverNode != null) {
      runPruneCommand(serverNode.agent.dockerClient, null, project)
    }
    else {
      // With neither a server node nor a group node selected, the action does nothing.
      val runtime = ServiceViewActionUtils.getTarget(e, DockerGroupRuntime::class.java) ?: return
      val client = runtime.context.agent.dockerClient
      // Each supported group maps to its own PruneType; other group kinds throw.
      when (runtime) {
        is DockerGroupRuntime.ContainersGroup -> runPruneCommand(client, PruneType.CONTAINERS, project)
        is DockerGroupRuntime.NetworksGroup -> runPruneCommand(client, PruneType.NETWORKS, project)
        is DockerGroupRuntime.VolumesGroup -> runPruneCommand(client, PruneType.VOLUMES, project)
        is DockerGroupRuntime.ImagesGroup -> runPruneCommand(client, PruneType.IMAGES, project)
        else -> throw IllegalArgumentException("Prune command is not supported for $runtime")
      }
    }
  }
}
