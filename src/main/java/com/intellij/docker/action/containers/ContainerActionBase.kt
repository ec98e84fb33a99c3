/*
 * Base for actions on a single container selected in the service view. update and actionPerformed
 * both resolve the selected DockerApplicationRuntime. Subclasses implement doPerformAction and may
 * override isVisible and isEnabled, which default to true.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.action.DockerRuntimeAsyncAction
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
abstract class ContainerActionBase protected constructor() : DockerRuntimeAsyncAction() {
  override fun update(e: AnActionEvent) {
    // With no runtime selected the action is hidden and disabled; otherwise the subclass hooks
    // decide.
    val target = ServiceViewActionUtils.getTarget(e, DockerApplicationRuntime::class.java)
    with(e.presentation) {
      target?.let {
        isVisible = isVisible(e, it)
        isEnabled = isEnabled(e, it)
      } ?: this.setEnabledAndVisible(false)
    }
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    val target = ServiceViewActionUtils.getTarget(e, DockerApplicationRuntime::class.java)
    // If the selection no longer resolves to a runtime, the click is ignored.
    target?.let { doPerformAction(e, it) }
  }

  protected open fun isEnabled(e: AnActionEvent, runtime: DockerApplicationRuntime): Boolean = true

  protected open fun isVisible(e: AnActionEvent, runtime: DockerApplicationRuntime): Boolean = true

  protected abstract suspend fun doPerformAction(e: AnActionEvent, runtime: DockerApplicationRuntime)
}
