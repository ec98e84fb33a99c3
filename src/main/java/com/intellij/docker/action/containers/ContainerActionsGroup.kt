/*
 * Action group shown and enabled only while the service view selection resolves to a
 * DockerApplicationRuntime, and marked DumbAware.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAware

class ContainerActionsGroup : DefaultActionGroup(), DumbAware {
  override fun update(e: AnActionEvent) {
    e.presentation.setEnabledAndVisible(ServiceViewActionUtils.getTarget(e, DockerApplicationRuntime::class.java) != null)
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
