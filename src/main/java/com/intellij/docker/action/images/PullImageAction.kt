/*
 * Pull action shown on a Docker server node or on the images group in the services view.
 * Performing it on a server moves the selection to that server's images group.
 */
package com.intellij.docker.action.images

import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.ui.utils.select
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class PullImageAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, DockerRuntime::class.java)
    when {
      runtime is DockerServerRuntime -> {
        e.presentation.isVisible = true
        // A disconnected server keeps the action visible but disabled.
        e.presentation.isEnabled = runtime.isConnected
      }
      runtime is DockerGroupRuntime.ImagesGroup -> {
        e.presentation.setEnabledAndVisible(true)
      }
      else -> {
        e.presentation.setEnabledAndVisible(false)
      }
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {

    // Only a server target leads anywhere here; a missing target, context, runtimes manager or
    // images group each end the action quietly.
    val runtime = ServiceViewActionUtils.getTarget(e, DockerServerRuntime::class.java) ?: return
    val runtimesManager = runtime.context?.runtimesManager ?: return
    // If several images groups exist, the first one is selected.
    val imagesGroup = runtimesManager.runtimeGroups.filterIsInstance<DockerGroupRuntime.ImagesGroup>().firstOrNull() ?: return
    imagesGroup.select()
  }
}
