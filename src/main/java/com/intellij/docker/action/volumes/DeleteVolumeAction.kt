/*
 * Deletes the Docker volumes selected in the services view. The action is visible only for a
 * non-empty selection made up entirely of volume runtimes. Because `all` is true for an empty
 * list, enablement alone passes for no selection.
 */
package com.intellij.docker.action.volumes

import com.intellij.docker.action.DockerDeleteRuntimeActionBase
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.docker.ui.deletePerformer.DockerDeleteVolumesPerformer
import com.intellij.docker.utils.awaitOnIO
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

class DeleteVolumeAction : DockerDeleteRuntimeActionBase() {

  override fun isVisible(e: AnActionEvent, runtimes: List<DockerRuntimeBase>): Boolean {
    return runtimes.isNotEmpty() && runtimes.all { runtime -> runtime is DockerVolumeRuntime }
  }

  override fun isEnabled(e: AnActionEvent, runtimes: List<DockerRuntimeBase>): Boolean {
    return runtimes.all { runtime -> runtime is DockerVolumeRuntime }
  }

  override suspend fun performDelete(runtime: DockerRuntimeBase) {
    // This is an unchecked cast, so passing any non-volume runtime throws `ClassCastException`.
    val volume = runtime as DockerVolumeRuntime
    volume.deleteVolume().awaitOnIO()
  }

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    // Non-volume targets are dropped silently, and nothing happens when no volumes remain.
    val runtimes = ServiceViewActionUtils.getTargets(e, DockerRuntime::class.java).mapNotNull { it as? DockerVolumeRuntime }
    if (runtimes.isNotEmpty()) {
      DockerDeleteVolumesPerformer(runtimes).performDeletion()
    }
  }
}
