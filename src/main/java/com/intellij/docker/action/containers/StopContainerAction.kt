/*
 * Stops a running or paused container and suspends until the asynchronous stop finishes via
 * awaitOnIO; failures are not caught in this class.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.utils.awaitOnIO
import com.intellij.openapi.actionSystem.AnActionEvent

internal class StopContainerAction : MultiContainerActionBase() {
  /**
   * This class sets enablement only and does not override visibility.
   */
  override fun isEnabled(runtime: DockerApplicationRuntime): Boolean {
    return runtime.isRunning() || runtime.isPaused()
  }

  override suspend fun action(applicationRuntime: DockerApplicationRuntime, e: AnActionEvent) {
    applicationRuntime.stopContainerAsync().awaitOnIO()
  }
}
