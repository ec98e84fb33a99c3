/*
 * Deletes every container of one Compose service after a yes/no confirmation, and hides the action
 * in context menus.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsSafe

class ComposeDeleteServiceAction : ComposeServiceActionBase(true) {
  override fun update(e: AnActionEvent) {
    if (e.isFromContextMenu) {
      // Hidden in context menus
      e.presentation.setEnabledAndVisible(false)
    }
    else {
      super.update(e)
    }
  }

  override suspend fun doActionPerformed(serviceRuntime: ComposeServiceRuntime) {
    val containersCount = serviceRuntime.countOfContainers
    // Returning early on zero skips a pointless dialog and keeps getUserConfirmation away from its
    // zero branch, which throws.
    if (containersCount == 0) return
    val answer = getUserConfirmation(serviceRuntime.serviceName, containersCount)
    if (!answer) return
    serviceRuntime.deleteAllContainers()
  }

  private fun getUserConfirmation(serviceName: @NlsSafe String?, containerCount: Int): Boolean {
    // Chooses singular or plural wording. For example, a count of 3 goes into the "many" message,
    // and that text is placed with the service name in the confirmation.
    val containersPiece = when(containerCount) {
      0 -> throw IllegalArgumentException()
      1 -> DockerBundle.message("DockerDeleteProvider.confirmation.container.one")
      else -> DockerBundle.message("DockerDeleteProvider.confirmation.container.many", containerCount)
    }
    val answer = Messages.showYesNoDialog(
      null,
      DockerBundle.message("ComposeDeleteServiceAction.confirmation", containersPiece, serviceName),
      DockerBundle.message("DockerDeleteProvider.confirmation.title"),
      Messages.getWarningIcon()
    )
    // Any answer other than yes, including closing the dialog, counts as a refusal.
    return answer == Messages.YES
  }
}
