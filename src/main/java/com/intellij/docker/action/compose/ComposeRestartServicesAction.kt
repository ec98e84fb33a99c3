/*
 * Restarts every running service of the Compose application selected in the Services view; update
 * shows the action only for a valid runtime with at least one running service.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.action.DockerRuntimeAsyncAction
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

class ComposeRestartServicesAction : DockerRuntimeAsyncAction() {
  override fun update(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntime::class.java)
    e.presentation.setEnabledAndVisible(runtime?.isValidRuntime() == true && runtime.isAnyServiceRunning())
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    // Validity is not checked again here; a null target just makes the safe call do nothing.
    ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntime::class.java)
      ?.restartAllRunningServices()
  }
}
