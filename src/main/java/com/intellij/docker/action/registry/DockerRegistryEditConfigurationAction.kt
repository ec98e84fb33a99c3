/*
 * Opens the settings editor for the Docker registry whose root node is the target in the Services
 * view. update shows and enables the action only when such a node is found, and actionPerformed
 * looks the node up again.
 */
package com.intellij.docker.action.registry

import com.intellij.docker.registry.DockerRegistryConfigurable
import com.intellij.docker.view.registry.node.DockerRegistryRoot
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction

class DockerRegistryEditConfigurationAction : DumbAwareAction() {

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    presentation.isEnabledAndVisible =
      ServiceViewActionUtils.getTarget(e, DockerRegistryRoot::class.java) != null
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    // Returns silently when there is no project, node or configuration.
    val project = e.project ?: return
    val root = ServiceViewActionUtils.getTarget(e, DockerRegistryRoot::class.java)
    val configuration = root?.configuration ?: return
    // Passes the node's configuration object directly and ignores the returned result.
    ShowSettingsUtil.getInstance().editConfigurable(project, DockerRegistryConfigurable(configuration, null, false))
  }
}
