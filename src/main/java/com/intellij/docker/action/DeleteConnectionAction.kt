/*
 * Deletes the Docker server connections selected in the services view after one yes/no
 * confirmation. update hides the action completely in context menus and otherwise shows it only
 * when a DockerServerRuntime target exists. actionPerformed collects every selected server
 * runtime, asks once with their count, and removes each underlying server from
 * RemoteServersManager.
 */
package com.intellij.docker.action

import com.intellij.CommonBundle
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.execution.ExecutionBundle
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.Messages
import com.intellij.remoteServer.configuration.RemoteServersManager

class DeleteConnectionAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    if (e.isFromContextMenu) {
      e.presentation.isEnabledAndVisible = false
      return
    }

    // Only visibility is set here, and the enabled state is left as the presentation already has
    // it.
    e.presentation.isVisible = ServiceViewActionUtils.getTarget(e, DockerServerRuntime::class.java) != null
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val servers: List<DockerServerRuntime> = ServiceViewActionUtils.getTargets(e, DockerServerRuntime::class.java)
    val manager = RemoteServersManager.getInstance()
    if (userConfirm(e, servers.size)) {
      for (server in servers) {
        manager.removeServer(server.server)
      }
    }
  }

  /**
   * The count goes into a pluralised item phrase for the message. Only result 0, the Yes button,
   * counts as consent, and any other result leaves every server in place.
   */
  private fun userConfirm(e: AnActionEvent, itemsCount: Int): Boolean {
    val itemsName: String = ExecutionBundle.message("service.view.items", itemsCount)
    val result = Messages.showYesNoDialog(
      e.project,
      ExecutionBundle.message("service.view.delete.confirmation", itemsName),
      CommonBundle.message("button.delete"),
      Messages.getWarningIcon())
    return result == 0
  }
}
