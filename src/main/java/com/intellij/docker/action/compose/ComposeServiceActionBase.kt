/*
 * Shared update and run logic for service view actions that act on compose services. update sets
 * visibility from whether the selected services have containers, and sets enablement through the
 * isEnabled hook that subclasses override. actionPerformed runs doActionPerformed on each selected
 * compose service in turn, and tryDoAction logs and reports each failure separately.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.action.DockerRuntimeAsyncAction
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.isContainsContainers
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.remoteServer.util.ServerRuntimeException

abstract class ComposeServiceActionBase(
  private val isMultipleActionsEnabled: Boolean,
) : DockerRuntimeAsyncAction() {
  override fun update(e: AnActionEvent) {
    if (isMultipleActionsEnabled) {
      // mapNotNull drops targets that are not compose services, so selecting one compose service
      // together with another kind of runtime still counts as one service here.
      val serviceRuntimes = ServiceViewActionUtils.getTargets(e, DockerRuntime::class.java).mapNotNull { it as? ComposeServiceRuntime }
      // Every remaining service must have containers, so selecting two services where one has none
      // hides the action; an empty list hides it too.
      val actionVisibility = (serviceRuntimes.isNotEmpty() && serviceRuntimes.all { it.isContainsContainers })
      e.presentation.isVisible = actionVisibility
      // With several services selected, the action is enabled only if the subclass check passes
      // for each of them.
      e.presentation.isEnabled = (actionVisibility && serviceRuntimes.all { isEnabled(it) })
    }
    else {
      // In single mode, visibility depends on only one target.
      val serviceRuntime = ServiceViewActionUtils.getTarget(e, ComposeServiceRuntime::class.java)
      e.presentation.isVisible = (serviceRuntime != null && serviceRuntime.isContainsContainers)
      // Enablement does not repeat the container check, because visibility already covers it.
      e.presentation.isEnabled = (serviceRuntime != null && isEnabled(serviceRuntime))
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // update runs on a background thread, so the checks it calls are made off the UI thread.
    return ActionUpdateThread.BGT
  }

  /**
   * Hook for subclasses; the base class allows every service.
   */
  protected open fun isEnabled(serviceRuntime: ComposeServiceRuntime): Boolean = true

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    // Runs on all selected compose services even when isMultipleActionsEnabled is false, since
    // that flag is read only in update.
    val serviceRuntimes = ServiceViewActionUtils.getTargets(e, DockerRuntime::class.java).mapNotNull { it as? ComposeServiceRuntime }
    serviceRuntimes.forEach { tryDoAction(it) }
  }

  /**
   * Performs the action on a single compose service; failures are logged and shown as a notification.
   */
  @Throws(ServerRuntimeException::class)
  protected abstract suspend fun doActionPerformed(serviceRuntime: ComposeServiceRuntime)

  private suspend fun tryDoAction(serviceRuntime: ComposeServiceRuntime) {
    // getOrElse handles the failure that safeCatching returns, so the loop in actionPerformed
    // moves on to the next service.
    safeCatching { doActionPerformed(serviceRuntime) }.getOrElse {
      LOG.warn(it)
      ComposeApplicationRuntime.COMPOSE_NOTIFIER.showMessage(it.message, MessageType.ERROR)
    }
  }

  companion object {
    private val LOG = Logger.getInstance(ComposeServiceActionBase::class.java)
  }
}
