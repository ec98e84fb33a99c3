/*
 * Selects the image of the chosen container in the view.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.ui.utils.select
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.docker.runtimes.DockerApplicationRuntime

/**
 * Select image of selected container.
 */
class SelectContainerImageAction : ContainerActionBase() {
  override suspend fun doPerformAction(e: AnActionEvent, runtime: DockerApplicationRuntime) {
    val context = runtime.context
    val imageId = runtime.imageId
    // Only image runtimes can match, so the search takes the first one whose id equals the
    // container's imageId. If none matches, nothing is selected.
    with(context.runtimesManager) {
      (containers.values + images.values + networks.values + volumes.values)
        .filterIsInstance<DockerImageRuntime>()
        .firstOrNull { it.id == imageId }
        ?.let { it.select() }
    }
  }
}
