/*
 * Connects a disconnected Docker server selected in the services view. update shows and enables
 * the action only for a DockerServerRuntime that is not yet connected. actionPerformed sets the
 * runtime configuration's connected flag, suspends until the runtimes manager returns the
 * connection, and then expands it.
 */
package com.intellij.docker.action

import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.ui.utils.expand
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import com.intellij.util.io.await

class DockerConnectAction() : DockerRuntimeAsyncAction() {
  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    // getTarget may give null, and the is-check then skips everything.
    ServiceViewActionUtils.getTarget(e, DockerServerRuntime::class.java).let {
      if (it is DockerServerRuntime) {
        it.configuration.connected = true
        val connected = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(it.server).await()
        connected.expand()
      }
    }
  }

  override fun update(e: AnActionEvent) {
    val presentation: Presentation = e.presentation
    val target = ServiceViewActionUtils.getTarget(e, DockerServerRuntime::class.java)

    presentation.isEnabledAndVisible = target is DockerServerRuntime && !target.isConnected
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
