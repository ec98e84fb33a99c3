/*
 * Attaches a terminal pipe to a running container and shows it in a single attach tab per
 * container runtime. isEnabled allows the action only while the container runs and there is either
 * no attach tab or its pipe is closed. doPerformAction reuses or creates that tab, suspends until
 * the attach call finishes on IO, hands the pipe to the tab and then selects it.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.utils.awaitOnIO
import com.intellij.docker.view.details.DockerBuildLogTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.docker.view.details.container.DockerAttachToContainerTab
import com.intellij.docker.view.details.container.DockerContainerDashboardTab
import com.intellij.docker.view.details.container.DockerContainerLogTab
import com.intellij.openapi.actionSystem.AnActionEvent

class AttachToContainerAction : ContainerActionBase() {
  override fun isEnabled(e: AnActionEvent, runtime: DockerApplicationRuntime): Boolean {
    if (!runtime.isRunning()) return false

    val tabManager = runtime.tabManager
    val tab = tabManager.findTab { it is DockerAttachToContainerTab } as DockerAttachToContainerTab?
    return if (tab == null) true else tab.isPipeClosed
  }

  override suspend fun doPerformAction(event: AnActionEvent, runtime: DockerApplicationRuntime) {
    val tabManager: DockerTabManager = runtime.tabManager
    val tab = createOrGetTab(tabManager, runtime)
    val content = tab.content

    // awaitOnIO suspends this coroutine until the attach call completes on IO, so the tab receives
    // a ready pipe.
    val pipe: DockerTerminalPipe = runtime.attach().awaitOnIO()
    tab.attachPipe(pipe)

    tabManager.selectContent(content)
  }

  companion object {
    private fun createOrGetTab(manager: DockerTabManager, runtime: DockerApplicationRuntime): DockerAttachToContainerTab {
      var tab = manager.findTab { it is DockerAttachToContainerTab } as DockerAttachToContainerTab?
      var index = 0

      val logTag = manager.findTab { it is DockerContainerLogTab }
      val buildLogTab = manager.findTab { it is DockerBuildLogTab }
      val dashboardTab = manager.findTab { it is DockerContainerDashboardTab }

      // The attach tab is placed after the log, build log and dashboard tabs that are present
      if (logTag != null) ++index
      if (buildLogTab != null) ++index
      // Example: with a log tab and a dashboard tab but no build log tab, index ends at 2.
      if (dashboardTab != null) ++index

      // The computed index is only used when a new tab is created, and an existing attach tab is
      // returned unchanged.
      if (tab == null) {
        tab = DockerAttachToContainerTab(manager, runtime, index)
        manager.addTab(tab)
      }
      return tab
    }
  }
}
