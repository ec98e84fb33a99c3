/*
 * Lets the user edit the run configuration behind a Docker deployment selected in the Services
 * view. Both update and actionPerformed follow the same chain: the selected DockerRuntime, then
 * its deferred runtime, then that runtime's deployment task. The action is shown only when this
 * chain yields a task. Clicking it opens the edit dialog on that task's run settings.
 */
package com.intellij.docker.action

import com.intellij.docker.runtimes.DockerDeferredRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.execution.impl.RunDialog
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.remoteServer.CloudBundle

class DockerDeploymentEditConfigurationAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    // A null at any step hides and disables the action: no DockerRuntime is selected, or it has no
    // deferred runtime or deployment task. The run settings are checked only in actionPerformed.
    e.presentation.setEnabledAndVisible(ServiceViewActionUtils.getTarget(e, DockerRuntime::class.java)
                                          ?.let { DockerRuntime.getDeferredRuntime(it) }
                                          ?.let { DockerDeferredRuntime.getDeploymentTask(it) } != null)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // BGT makes the platform call update on a background thread rather than the UI thread.
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    ServiceViewActionUtils.getTarget(e, DockerRuntime::class.java)
      ?.let { DockerRuntime.getDeferredRuntime(it) }
      ?.let { DockerDeferredRuntime.getDeploymentTask(it) }
      ?.let { deploymentTask ->
        deploymentTask.executionEnvironment.runnerAndConfigurationSettings?.let { settings ->
          RunDialog.editConfiguration(project, settings, CloudBundle.message("dialog.title.edit.deployment.configuration"))
        }
      }
  }
}
