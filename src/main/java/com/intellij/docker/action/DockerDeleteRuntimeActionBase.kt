/*
 * Base for actions that delete Docker runtimes selected in the services view. Subclasses supply
 * isEnabled and performDelete and may override isVisible and confirmDeletion. update and
 * actionPerformed both take the selected DockerRuntime targets and keep only DockerRuntimeBase
 * instances. The action is hidden in context menus, visible when isVisible agrees, and enabled
 * only if isEnabled also agrees.
 */
package com.intellij.docker.action

import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.ui.utils.DockerDeleteConfirmation
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

abstract class DockerDeleteRuntimeActionBase : DockerRuntimeAsyncAction() {
  protected abstract fun isEnabled(e: AnActionEvent, runtimes: List<DockerRuntimeBase>): Boolean

  protected abstract suspend fun performDelete(runtime: DockerRuntimeBase)

  protected open fun isVisible(e: AnActionEvent, runtimes: List<DockerRuntimeBase>): Boolean {
    return runtimes.isNotEmpty() && runtimes.all { it != null }
  }

  override fun update(e: AnActionEvent) {
    if (e.isFromContextMenu) {
      e.presentation.isEnabledAndVisible = false
      return
    }

    val runtimes = ServiceViewActionUtils.getTargets(e, DockerRuntime::class.java).mapNotNull { it as? DockerRuntimeBase }
    val isVisible = isVisible(e, runtimes)
    e.presentation.isVisible = isVisible
    // Because of the short-circuit, isEnabled is called only when isVisible returned true, so with
    // the default isVisible it always gets a non-empty list.
    e.presentation.isEnabled = isVisible && isEnabled(e, runtimes)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    val runtimes = ServiceViewActionUtils.getTargets(e, DockerRuntime::class.java).mapNotNull { it as? DockerRuntimeBase }
    // An empty selection skips the confirmation dialog completely.
    if (runtimes.isNotEmpty() && confirmDeletion(runtimes)) {
      // performDelete suspends, so runtimes are deleted one after another in selection order. If
      // one call throws, the runtimes after it are not deleted.
      runtimes.forEach { performDelete(it) }
    }
  }

  protected open fun confirmDeletion(runtimes: List<DockerRuntimeBase>): Boolean {
    return DockerDeleteConfirmation.getUserConfirmation(runtimes.size)
  }
}
