/*
 * Deletes Docker images selected in the services view: the action appears only for an all-image
 * selection and, when run, hands every selected image runtime to one bulk delete performer
 * together; performDelete handles a single image by awaiting its delete via awaitOnIO.
 */
package com.intellij.docker.action.images

import com.intellij.docker.action.DockerDeleteRuntimeActionBase
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.ui.deletePerformer.DockerDeleteImagesPerformer
import com.intellij.docker.utils.awaitOnIO
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

class DeleteImageAction : DockerDeleteRuntimeActionBase() {
  override fun isVisible(e: AnActionEvent, runtimes: List<DockerRuntimeBase>): Boolean {
    // A mixed selection, such as an image plus a container, hides the action, and so does an empty
    // one.
    return runtimes.isNotEmpty() && runtimes.all { it is DockerImageRuntime }
  }

  override fun isEnabled(e: AnActionEvent, runtimes: List<DockerRuntimeBase>): Boolean {
    return runtimes.filterIsInstance<DockerImageRuntime>().isNotEmpty()
  }

  /**
   * A non-image runtime fails the cast with ClassCastException.
   */
  override suspend fun performDelete(runtime: DockerRuntimeBase) = (runtime as DockerImageRuntime).deleteImage().awaitOnIO()

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    val targets = ServiceViewActionUtils.getTargets(e, DockerRuntime::class.java)
    val runtimes = targets.filterIsInstance<DockerImageRuntime>()
    // An empty selection does nothing and opens no deletion flow.
    if (runtimes.isNotEmpty()) {
      DockerDeleteImagesPerformer(runtimes).performDeletion()
    }
  }
}
