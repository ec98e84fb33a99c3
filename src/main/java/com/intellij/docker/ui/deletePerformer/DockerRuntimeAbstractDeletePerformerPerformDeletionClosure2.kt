/*
 * Written as a suspend function object that takes a CoroutineScope, so it can serve as the body of
 * a launched coroutine. The dialog answers are reduced to one value, the delete queue. A null
 * queue means each runtime of the performer goes through deleteRuntime. A computed queue is handed
 * to the follow-up closure together with the performer.
 */
package com.intellij.docker.ui.deletePerformer

import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.agent.delete.helper.DockerApplicationDependenciesGraph
import com.intellij.docker.agent.delete.helper.roots
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.openapi.ui.Messages
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on the EDT. Without dependents the runtimes are deleted as they are. Otherwise the user
 * chooses: force delete them anyway, or smart delete the dependents checked in the tree, deepest
 * first. The deletions themselves run off the EDT.
 */
internal class DockerRuntimeAbstractDeletePerformerPerformDeletionClosure2<R : DockerRuntimeBase>(
  private val graph: DockerApplicationDependenciesGraph<*>,
  private val performer: DockerRuntimeAbstractDeletePerformer<R>,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(p1: CoroutineScope) {
    val queue = if (graph.roots.isEmpty()) null
    else when (Messages.showDialog(DockerBundle.message("DockerDeleteProvider.dependencies.message"),
                                   DockerBundle.message("DockerDeleteProvider.dependencies.title"),
                                   arrayOf(performer.smartDeleteButtonText, performer.forceDeleteButtonText, performer.cancelButtonText),
                                   0, Messages.getWarningIcon())) {
      // Answer 0 is the smart delete button, the first in the array and also the default.
      0 -> {
        val dialog = DockerRuntimeAbstractDeletePerformer.SmartDeleteDialog(graph)
        // Cancelling the tree dialog ends here and deletes nothing.
        if (!dialog.showAndGet()) return
        // The queue computer wants a graph of DockerAgentApplication; the cast is unchecked and is
        // not verified at runtime.
        @Suppress("UNCHECKED_CAST")
        DockerApplicationDependenciesGraph.DeleteQueueComputer(graph as DockerApplicationDependenciesGraph<DockerAgentApplication>,
                                                               dialog.getUncheckedElements()).queue
      }
      // Force delete leaves the queue null. The else below covers every other answer, such as
      // cancel or closing the dialog, and returns without deleting.
      1 -> null
      else -> return
    }
    withContext(Dispatchers.Default) {
      if (queue == null) {
        performer.runtimes.forEach { performer.deleteRuntime(it) }
      }
      else {
        DockerRuntimeAbstractDeletePerformerPerformDeletionClosure2x1(queue, performer).invoke(this)
      }
    }
  }
}
