/*
 * Brings down the Compose application selected in the Services view; update decides visibility,
 * and the suspend actionPerformed checks validity again before calling down.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.action.DockerRuntimeAsyncAction
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

class ComposeAllDownAction : DockerRuntimeAsyncAction() {
  override fun update(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntime::class.java)
    // Shown only for a valid runtime where at least one service still has a container; when no
    // service has a container there is nothing to bring down.
    e.presentation.setEnabledAndVisible(runtime?.isValidRuntime() == true &&
                                        !runtime.isAllServicesWithoutContainers())
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    val runtime = ServiceViewActionUtils.getTarget(e, ComposeApplicationRuntime::class.java)
    if (runtime?.isValidRuntime() != true) return
    runtime.down()
  }
}
