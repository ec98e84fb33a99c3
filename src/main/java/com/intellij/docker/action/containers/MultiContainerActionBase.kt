/*
 * Runs a suspending operation on each Docker application runtime selected in the services view and
 * ignores other runtime kinds. Both update and actionPerformed read that same selection.
 * Subclasses supply action and may narrow isVisible and isEnabled.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.action.DockerRuntimeAsyncAction
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

abstract class MultiContainerActionBase : DockerRuntimeAsyncAction() {

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    ServiceViewActionUtils.getTargets(e, DockerRuntime::class.java)
      .filterIsInstance<DockerApplicationRuntime>()
      .forEach { action(it, e) }
  }

  override fun update(e: AnActionEvent) {
    val containers = ServiceViewActionUtils.getTargets(e, DockerRuntime::class.java).filterIsInstance<DockerApplicationRuntime>()
    // With no application runtime selected, for example when only images are selected, the action
    // is hidden.
    if (containers.isEmpty()) {
      e.presentation.setEnabledAndVisible(false)
    }
    else {
      e.presentation.setVisible(containers.all { isVisible(it) })
      // Enabling depends on the visibility just set, so a hidden action is never enabled.
      e.presentation.setEnabled(containers.all { e.presentation.isVisible && isEnabled(it) })
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // This requests that update runs on a background thread, so the selection and runtime state
    // are read off the UI thread.
    return ActionUpdateThread.BGT
  }

  protected open fun isVisible(runtime: DockerApplicationRuntime): Boolean = true
  protected open fun isEnabled(runtime: DockerApplicationRuntime): Boolean = true

  protected abstract suspend fun action(applicationRuntime: DockerApplicationRuntime, e: AnActionEvent)
}
