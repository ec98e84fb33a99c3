/*
 * Redeploys or recreates a Docker runtime selected in the services view by restarting its deferred
 * runtime. update hides the action when nothing is selected, and enables it only when a deferred
 * runtime exists and is not active. The label depends on state: a failed deferred runtime gets the
 * redeploy text, and a container runtime that has not failed gets the recreate-container text and
 * description. actionPerformed looks up the same runtime and deferred runtime again and calls
 * restart.
 */
package com.intellij.docker.action

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

class RedeployRuntimeAction : DockerRuntimeAsyncAction() {
  override fun update(e: AnActionEvent) {
    val runtime = ServiceViewActionUtils.getTarget(e, DockerRuntime::class.java)
    if (runtime == null) {
      e.presentation.isVisible = false
      return
    }
    // A runtime without a deferred runtime leaves the action visible but disabled, as set at the
    // end.
    val deferredRuntime = DockerRuntime.getDeferredRuntime(runtime)
    if (deferredRuntime != null) {
      if (deferredRuntime.isFailed) {
        e.presentation.setText(DockerBundle.message("action.Docker.RemoteServers.Redeploy.text"))
      }
      else {
        if (runtime is DockerContainerRuntime) {
          e.presentation.setText(DockerBundle.message("action.Docker.RemoteServers.RecreateContainer.text"))
          e.presentation.setDescription(DockerBundle.message("action.Docker.RemoteServers.RecreateContainer.description"))
        }
      }
    }
    // An active deferred runtime disables the action, whatever label was chosen above.
    e.presentation.isEnabledAndVisible =
      deferredRuntime != null &&
      !deferredRuntime.isActive
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override suspend fun actionPerformed(e: AnActionEvent, project: Project) {
    val runtime = ServiceViewActionUtils.getTarget(e, DockerRuntime::class.java) ?: return
    val deferredRuntime = DockerRuntime.getDeferredRuntime(runtime) ?: return

    // Both lookups can return null by now, so the action then does nothing.
    deferredRuntime.restart()
  }
}
