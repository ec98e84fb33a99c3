/*
 * Starts a Docker container that is neither running, paused nor in a transition status, suspends
 * until the start finishes via awaitOnIO, and reports any failure as a Docker error notification
 * for the project.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.ui.utils.dockerErrorNotification
import com.intellij.docker.utils.awaitOnIO
import com.intellij.openapi.actionSystem.AnActionEvent

internal class StartContainerAction : MultiContainerActionBase() {
  /**
   * Paused containers are excluded here; the unpause action is the one shown for them.
   */
  override fun isVisible(runtime: DockerApplicationRuntime): Boolean =
    !runtime.isRunning() && !runtime.isPaused() && runtime.status !is DockerTransitionStatus

  override suspend fun action(applicationRuntime: DockerApplicationRuntime, e: AnActionEvent) {
    safeCatching {
      applicationRuntime.startContainer().awaitOnIO()
    }.onFailure { e ->
      dockerErrorNotification(e, applicationRuntime.project)
    }
  }
}
