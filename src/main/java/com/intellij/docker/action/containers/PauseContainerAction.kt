/*
 * Pauses each selected container and waits through awaitOnIO for each pause to finish. The action
 * is shown only when every selected container is running.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.utils.awaitOnIO
import com.intellij.openapi.actionSystem.AnActionEvent

class PauseContainerAction : MultiContainerActionBase() {
  override fun isVisible(runtime: DockerApplicationRuntime): Boolean = runtime.isRunning()
  override suspend fun action(applicationRuntime: DockerApplicationRuntime, e: AnActionEvent) {
    applicationRuntime.pauseContainer().awaitOnIO()
  }
}
