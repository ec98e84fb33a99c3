/*
 * Has the (collector, throwable) shape of a flow catch handler; it emits no replacement state to
 * the collector.
 */
package com.intellij.docker.deployment.ui.compose

import kotlinx.coroutines.flow.FlowCollector

/**
 * Logs errors raised by the services load state flow.
 */
internal class DockerComposeDeploymentEditorMyServicesLoadStateFlowClosure2 :
  suspend (FlowCollector<DockerComposeDeploymentEditor.ServicesLoadState>, Throwable) -> Unit {
  override suspend fun invoke(collector: FlowCollector<DockerComposeDeploymentEditor.ServicesLoadState>, e: Throwable) {
    // The throwable is logged and not rethrown, so it goes no further.
    DockerComposeDeploymentEditor.LOG.error(e)
  }
}
