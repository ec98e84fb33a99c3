/*
 * Stops the deferred Docker runtime selected in the Services view, and offers the action only
 * while that runtime reports itself active.
 */
package com.intellij.docker.action

import com.intellij.docker.runtimes.DockerDeferredRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class StopDeployAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, DockerDeferredRuntime::class.java)
    // A missing target and an inactive runtime both hide and disable the action, because the safe
    // call gives null and null is not true.
    e.presentation.setEnabledAndVisible(runtime?.isActive == true)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, DockerDeferredRuntime::class.java)
    if (runtime == null || !runtime.isActive) return
    runtime.stop()
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
