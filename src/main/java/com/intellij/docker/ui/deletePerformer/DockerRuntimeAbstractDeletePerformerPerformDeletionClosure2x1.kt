/*
 * Suspend lambda over a coroutine scope that deletes a prepared queue of dependency-graph nodes
 * through the performer.
 */
package com.intellij.docker.ui.deletePerformer

import com.intellij.docker.agent.delete.helper.DockerApplicationDependenciesGraph
import kotlinx.coroutines.CoroutineScope

internal class DockerRuntimeAbstractDeletePerformerPerformDeletionClosure2x1(private val queue: List<DockerApplicationDependenciesGraph.Node<*>>,
                                                                             private val performer: DockerRuntimeAbstractDeletePerformer<*>) :
  suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(p1: CoroutineScope) {
    // Nodes go to deleteNode one at a time in queue order; the scope argument is not used.
    for (node in queue) {
      performer.deleteNode(node)
    }
  }
}
