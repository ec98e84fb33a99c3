package com.intellij.docker.deployment.ui.compose

import kotlinx.coroutines.flow.FlowCollector

/**
 * Logs errors raised while applying services load states.
 */
internal class DockerComposeDeploymentEditorClosure2x2 : suspend (FlowCollector<Unit>, Throwable) -> Unit {
  /**
   * Errors thrown while applying states are logged as errors; nothing is emitted to the collector
   * afterwards.
   */
  override suspend fun invoke(collector: FlowCollector<Unit>, e: Throwable) {
    DockerComposeDeploymentEditor.LOG.error(e)
  }
}
