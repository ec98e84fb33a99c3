/*
 * Starts every service of the selected compose application at once. update shows the action only
 * for a valid application that still has services not running.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.action.DockerRuntimeAsyncAction
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

class ComposeStartAllServicesAction : DockerRuntimeAsyncAction() {

  override fun update(e: AnActionEvent) {
    val composeAppRuntime = ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntime::class.java)
    // Visibility and enablement are set together, so the action is hidden rather than greyed out
    // when no application is selected, the runtime is not valid, or every service already runs.
    e.presentation.setEnabledAndVisible(composeAppRuntime != null && composeAppRuntime.isValidRuntime() && !composeAppRuntime.isAllServicesRunning())
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    // The safe call does nothing if the selection no longer resolves to an application.
    ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntime::class.java)?.startAllServices()
  }
}
