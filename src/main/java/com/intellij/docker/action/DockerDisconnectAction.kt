/*
 * Disconnects the Docker server selected in the Services view. The action is offered only while
 * that server runtime reports it is connected.
 */
package com.intellij.docker.action

import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class DockerDisconnectAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val dockerRuntime = ServiceViewActionUtils.getTarget(e, DockerServerRuntime::class.java)
    e.project?.let {
      // Without a project or a selected server runtime, nothing happens.
      if (dockerRuntime == null) return@let

      // The stored configuration's connected flag is cleared before the project's runtimes manager
      // disconnects the server.
      dockerRuntime.configuration.connected = false
      DockerServerRuntimesManager.getInstance(it).disconnect(dockerRuntime.server)
    }
  }

  override fun update(e: AnActionEvent) {
    // With no selected server runtime, the action is treated as not connected and is hidden.
    e.presentation.setEnabledAndVisible(ServiceViewActionUtils.getTarget(e, DockerServerRuntime::class.java)?.isConnected ?: false)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
