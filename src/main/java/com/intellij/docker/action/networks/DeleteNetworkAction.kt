/*
 * Deletes Docker networks from a selection: the action shows only when every selected runtime is a
 * network, and it is enabled only when none of them is predefined. For each network, every
 * attached container is disconnected before the network itself is deleted.
 */
package com.intellij.docker.action.networks

import com.intellij.docker.action.DockerDeleteRuntimeActionBase
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.utils.awaitOnIO
import com.intellij.openapi.actionSystem.AnActionEvent

class DeleteNetworkAction : DockerDeleteRuntimeActionBase() {
  override fun isVisible(e: AnActionEvent, runtimes: List<DockerRuntimeBase>) =
    runtimes.isNotEmpty() && runtimes.all { it is DockerNetworkRuntime }

  override fun isEnabled(e: AnActionEvent, runtimes: List<DockerRuntimeBase>) =
    runtimes.filterIsInstance<DockerNetworkRuntime>().all { canDelete(it) }

  override suspend fun performDelete(runtime: DockerRuntimeBase) {
    val dockerNetworkRuntime = runtime as? DockerNetworkRuntime ?: return

    // Disconnects go one by one, each awaited before the next, and the delete runs only after all
    // of them finish.
    for (containerId in dockerNetworkRuntime.network.containers.keys) {
      dockerNetworkRuntime.disconnectContainer(containerId).awaitOnIO()
    }
    dockerNetworkRuntime.deleteNetwork().awaitOnIO()
  }

  private fun canDelete(runtime: DockerNetworkRuntime) = !runtime.isPredefined
}
