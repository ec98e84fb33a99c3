/*
 * Opens the container's file browser tab and focuses it, creating the tab only when needed.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.docker.view.details.container.ContainerBrowserTab
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Show the container file browser.
 */
class ShowFilesAction : ContainerActionBase() {
  override suspend fun doPerformAction(e: AnActionEvent, runtime: DockerApplicationRuntime) {
    val tabManager: DockerTabManager = runtime.tabManager
    // The search reuses an existing browser tab, so repeated invocations never add duplicates. A
    // new tab is registered before it is selected.
    val tab: DockerDetailsTab<*> = tabManager.findTab { it is ContainerBrowserTab } ?: ContainerBrowserTab(tabManager, runtime).also { tabManager.addTab(it) }
    tabManager.selectContent(tab.content)
  }

  /**
   * Browsing is enabled only while the container is running.
   */
  override fun isEnabled(e: AnActionEvent, runtime: DockerApplicationRuntime): Boolean {
    return runtime.isRunning()
  }
}
