/*
 * Fetches a container's process list as JSON on IO and opens it in a JSON editor tab titled from
 * the bundle.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.action.DockerInspectAction
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerPhysicalRuntime
import com.intellij.docker.utils.awaitOnIO
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Shows the processes of a container as JSON.
 */
class ShowContainerProcessesAction : ContainerActionBase() {
  override suspend fun doPerformAction(e: AnActionEvent, runtime: DockerApplicationRuntime) {
    // Without a project, the method returns before any request is sent.
    val project = e.project ?: return
    val json = runtime.processesJson().awaitOnIO()

    DockerInspectAction.ShowAsJsonConsumer(project, runtime as DockerPhysicalRuntime<*>, DockerBundle.message("ShowContainerProcessesAction.tab.title")).showAsJsonEditor(json)
  }

  /**
   * The process list is only offered while the container is running.
   */
  override fun isEnabled(e: AnActionEvent, runtime: DockerApplicationRuntime): Boolean {
    return runtime.isRunning()
  }
}
