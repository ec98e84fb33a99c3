/*
 * Deletes Docker volumes and the containers that depend on them. createGraph builds a dependency
 * graph from the selected volumes. deleteNode removes each container or volume node, first through
 * a matching runtime and otherwise through the node's agent object. Image nodes are skipped.
 */
package com.intellij.docker.ui.deletePerformer

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.delete.helper.DockerApplicationDependenciesGraph
import com.intellij.docker.agent.delete.helper.computeVolumeDependenciesGraph
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.docker.utils.awaitOnIO
import kotlinx.coroutines.future.await

internal class DockerDeleteVolumesPerformer(runtimes: List<DockerVolumeRuntime>) : DockerRuntimeAbstractDeletePerformer<DockerVolumeRuntime>(runtimes) {
  /**
   * first() throws on an empty list, so at least one runtime is required; all later lookups use
   * this single context.
   */
  private val context = runtimes.first().context

  override suspend fun deleteRuntime(runtime: DockerVolumeRuntime) = runtime.deleteVolume().awaitOnIO()

  override suspend fun deleteNode(node: DockerApplicationDependenciesGraph.Node<*>) {
    when (node) {
      is DockerApplicationDependenciesGraph.Node.Container -> {
        val id = node.id
        //Trying to obtain value from runtimes
        val runtime = context.runtimesManager.run {
          (containers.values + images.values + networks.values + volumes.values).filterIsInstance<DockerContainerRuntime>()
            .find { it.id == id }
        }
        if (runtime != null) {
          // If the runtime gives no future, or its result is null, control falls through to
          // deleting through the agent container.
          runtime.deleteContainer()?.await()?.let { return it }
        }
        //Obtaining data locally
        return (node.value as DockerAgentContainer).deleteContainer().await()
      }
      is DockerApplicationDependenciesGraph.Node.Image -> Unit
      is DockerApplicationDependenciesGraph.Node.Volume -> {
        val id = node.id
        //Trying to obtain value from runtimes
        val runtime = context.runtimesManager.run {
          (containers.values + images.values + networks.values + volumes.values).filterIsInstance<DockerVolumeRuntime>().find { it.id == id }
        }
        if (runtime != null) {
          // As with containers, a null result hands deletion to the agent volume.
          runtime.deleteVolume()?.await()?.let { return it }
        }
        //Obtaining data locally
        return (node.value as DockerAgentVolume).deleteVolume().await()
      }
    }
  }

  /**
   * The graph covers only the selected volumes' agent applications, resolved against this
   * context's agent.
   */
  override suspend fun createGraph() = computeVolumeDependenciesGraph(runtimes.map { it.agentApplication }, context.agent)
}
