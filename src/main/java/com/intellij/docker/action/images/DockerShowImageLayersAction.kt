package com.intellij.docker.action.images

import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.view.details.image.layers.DockerImageLayersTab
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Opens the layers tab for the selected image.
 */
class DockerShowImageLayersAction : ImageActionBase() {
  override suspend fun doPerformAction(e: AnActionEvent, runtime: DockerImageRuntime) {
    val manager = runtime.tabManager
    // Reuse an already opened layers tab, otherwise open a new one; select it either way
    val tab = manager.findTab { it is DockerImageLayersTab } as DockerImageLayersTab?
              ?: DockerImageLayersTab(manager, runtime).also { manager.addTab(it) }
    // Selecting the tab also brings an existing one forward instead of showing a duplicate.
    manager.selectContent(tab.content)
  }
}
