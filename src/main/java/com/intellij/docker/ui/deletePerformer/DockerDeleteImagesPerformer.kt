/*
 * Deletes Docker images along with what depends on them, through the shared delete-performer base.
 * The dependency graph is built from the images' agent applications via the context's agent. Each
 * node is handled by its kind: images and containers are deleted, and volumes are skipped.
 */
package com.intellij.docker.ui.deletePerformer

import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.delete.helper.DockerApplicationDependenciesGraph
import com.intellij.docker.agent.delete.helper.computeImageDependenciesGraph
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.DockerRuntimeContext
import com.intellij.docker.utils.awaitOnIO
import kotlinx.coroutines.future.await

class DockerDeleteImagesPerformer(runtimes: List<DockerImageRuntime>) :
  DockerRuntimeAbstractDeletePerformer<DockerImageRuntime>(runtimes) {

  /**
   * Taken only from the first runtime, so an empty list throws, and all runtimes are handled
   * through this one context.
   */
  private val context: DockerRuntimeContext = runtimes.first().context

  override suspend fun createGraph(): DockerApplicationDependenciesGraph<DockerAgentImage> =
    computeImageDependenciesGraph(runtimes.map { it.agentApplication }, context.agent)

  override suspend fun deleteNode(node: DockerApplicationDependenciesGraph.Node<*>) {
    when (node) {
      is DockerApplicationDependenciesGraph.Node.Image -> {
        // The id is compared against every runtime the manager tracks. A match of the right type
        // is deleted through that runtime; otherwise the node's own agent value is deleted.
        val nodeId = node.id
        val manager = context.runtimesManager
        (manager.containers.values + manager.images.values + manager.networks.values + manager.volumes.values)
          .filterIsInstance<DockerImageRuntime>()
          .find { it.id == nodeId }
          ?.deleteImage()?.await() ?: node.value.deleteImage().await()
      }
      is DockerApplicationDependenciesGraph.Node.Container -> {
        val nodeId = node.id
        val manager = context.runtimesManager
        (manager.containers.values + manager.images.values + manager.networks.values + manager.volumes.values)
          .filterIsInstance<DockerContainerRuntime>()
          .find { it.id == nodeId }
          ?.deleteContainer()?.await() ?: node.value.deleteContainer().await()
      }
      is DockerApplicationDependenciesGraph.Node.Volume -> return // volumes are not deleted here
    }
  }

  override suspend fun deleteRuntime(runtime: DockerImageRuntime) {
    runtime.deleteImage().awaitOnIO()
  }
}
