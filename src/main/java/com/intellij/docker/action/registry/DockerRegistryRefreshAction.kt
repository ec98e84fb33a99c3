/*
 * Refreshes registry content from the services view. update shows the action only while some
 * registry node is selected. actionPerformed finds the provider for that node's configuration and
 * asks it to refresh.
 */
package com.intellij.docker.action.registry

import com.intellij.docker.view.registry.DockerRegistryProvider
import com.intellij.docker.view.registry.node.DockerRegistryNodeBase
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.ide.IdeBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class DockerRegistryRefreshAction : DumbAwareAction(IdeBundle.messagePointer("action.refresh")) {

  override fun update(e: AnActionEvent) {
    val target = ServiceViewActionUtils.getTarget(e, DockerRegistryNodeBase::class.java)
    e.presentation.setEnabledAndVisible(target != null)
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val target = ServiceViewActionUtils.getTarget(e, DockerRegistryNodeBase::class.java)
    // The selection can change between update and actionPerformed, so the target is checked again
    // and nothing happens when it is gone.
    val registry = target?.configuration ?: return
    DockerRegistryProvider.getProvider(registry).refresh(registry)
  }
}
