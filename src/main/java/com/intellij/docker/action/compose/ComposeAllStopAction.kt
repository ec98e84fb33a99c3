/*
 * Stops all services of the Compose application selected in the Services view. update sets
 * visibility and enablement separately. A failed stop is shown through the shared Compose notifier
 * instead of being thrown further.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.action.DockerRuntimeAsyncAction
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.remoteServer.util.ServerRuntimeException

class ComposeAllStopAction : DockerRuntimeAsyncAction() {
  override fun update(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntime::class.java)
    if (runtime != null) {
      // Visibility depends only on validity, so a valid application with nothing running still
      // shows the action, but disabled.
      val visible = runtime.isValidRuntime()
      e.presentation.isVisible = visible
      e.presentation.isEnabled = visible && runtime.isAnyServiceRunning()
    }
    else {
      e.presentation.setEnabledAndVisible(false)
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    val runtime = ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntime::class.java)
    if (runtime?.isValidRuntime() != true) return
    try {
      runtime.stopAllServices()
    }
    catch (e: ServerRuntimeException) {
      LOG.debug(e)
      ComposeApplicationRuntime.COMPOSE_NOTIFIER.showMessage(e.message, MessageType.ERROR)
    }
  }

  companion object {
    private val LOG = Logger.getInstance(ComposeAllStopAction::class.java)
  }
}
