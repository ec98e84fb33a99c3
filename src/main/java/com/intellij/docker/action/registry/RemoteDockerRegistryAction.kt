/*
 * Removes whole Docker registries from the services view. update shows the action only when a
 * registry root node is selected. actionPerformed collects the configurations of every selected
 * root, asks for one confirmation that covers them all, and removes each one through
 * DockerRegistryManager.
 */
package com.intellij.docker.action.registry

import com.intellij.docker.registry.DockerRegistryManager
import com.intellij.docker.ui.utils.DockerDeleteConfirmation
import com.intellij.docker.view.registry.node.DockerRegistryRoot
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class RemoteDockerRegistryAction : DumbAwareAction() {

  override fun update(e: AnActionEvent) {
    e.presentation.setEnabledAndVisible(ServiceViewActionUtils.getTarget(e, DockerRegistryRoot::class.java) != null)
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    // getTargets returns all selected registry roots, so several registries can be removed in one
    // action.
    val registriesToRemove = ServiceViewActionUtils.getTargets(e, DockerRegistryRoot::class.java).map { it.configuration }
    // The count is passed so the confirmation can reflect how many registries will go; declining
    // removes none of them.
    if (DockerDeleteConfirmation.getUserConfirmation(registriesToRemove.size)) {
      val registryManager  = DockerRegistryManager.getInstance()
      registriesToRemove.forEach { registryManager.removeRegistry(it) }
    }
  }
}
