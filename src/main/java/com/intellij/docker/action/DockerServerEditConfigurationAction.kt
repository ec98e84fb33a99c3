/*
 * Opens the Docker connections settings for the Docker server selected in the Services view. The
 * action is shown only when the selected target is a DockerServerRuntime. On invocation it passes
 * that runtime's server to the connections configurable.
 */
package com.intellij.docker.action

import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.settings.DockerConnectionsListConfigurable
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction

class DockerServerEditConfigurationAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    val target = ServiceViewActionUtils.getTarget(e, DockerRuntime::class.java)
    if (target is DockerServerRuntime) {
      // Only visibility is set here, so the enabled flag keeps whatever value the presentation
      // already had.
      e.presentation.isVisible = true
    }
    else {
      e.presentation.setEnabledAndVisible(false)
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The lookup type is narrower than the DockerRuntime used in update, so a null or non-server
    // target does nothing.
    val target = ServiceViewActionUtils.getTarget(e, DockerServerRuntime::class.java)
    (target as? DockerServerRuntime)?.let {
      ShowSettingsUtil.getInstance().editConfigurable(
        e.getProject(),
        DockerConnectionsListConfigurable(it.server)
      )
    }
  }
}
