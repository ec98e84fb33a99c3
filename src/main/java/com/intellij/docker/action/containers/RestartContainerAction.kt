/*
 * Restarts each selected container and waits for each restart through awaitOnIO. The action is
 * shown only when every selected container is running or paused.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.utils.awaitOnIO
import com.intellij.openapi.actionSystem.AnActionEvent

class RestartContainerAction : MultiContainerActionBase() {
  override fun isVisible(runtime: DockerApplicationRuntime): Boolean = runtime.isRunning() || runtime.isPaused()
  override suspend fun action(applicationRuntime: DockerApplicationRuntime, e: AnActionEvent) {
    applicationRuntime.restartContainer().awaitOnIO()
  }
}
