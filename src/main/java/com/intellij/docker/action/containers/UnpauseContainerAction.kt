/*
 * Resumes a paused container and suspends until the unpause finishes via awaitOnIO; the action is
 * visible only while the container is paused.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.utils.awaitOnIO
import com.intellij.openapi.actionSystem.AnActionEvent

internal class UnpauseContainerAction : MultiContainerActionBase() {
  override fun isVisible(runtime: DockerApplicationRuntime): Boolean = runtime.isPaused()

  override suspend fun action(applicationRuntime: DockerApplicationRuntime, e: AnActionEvent) {
    applicationRuntime.unpauseContainer().awaitOnIO()
  }
}
