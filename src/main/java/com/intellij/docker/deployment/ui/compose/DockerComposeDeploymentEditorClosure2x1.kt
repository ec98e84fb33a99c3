/*
 * Logs each collected services load state at debug level, then hands it to the editor's update
 * handler on the EDT, so the UI is only touched there.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.debug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Applies each collected services load state to the editor on the EDT.
 */
internal class DockerComposeDeploymentEditorClosure2x1(
  private val editor: DockerComposeDeploymentEditor,
) : suspend (DockerComposeDeploymentEditor.ServicesLoadState) -> Unit {
  override suspend fun invoke(state: DockerComposeDeploymentEditor.ServicesLoadState) {
    DockerComposeDeploymentEditor.LOG.debug { "Applying result of Compose services collection: $state" }

    // withContext suspends the collector until the EDT update finishes, so states are applied one
    // at a time and in order.
    withContext(Dispatchers.EDT) {
      editor.onServicesLoadStateUpdated(state)
    }
  }
}
