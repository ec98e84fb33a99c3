/*
 * Runs the connection test as two independent coroutines: one queries the Docker CLI version and
 * one queries the Compose version. Each one catches its failure as a Result and switches to the
 * EDT under the caller's modality to show the outcome in the editor. Only a Docker CLI failure is
 * propagated afterwards.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.cli.DockerComposeCli
import com.intellij.docker.ui.utils.updateExecutableVersion
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DockerConnectionConfiguratorDockerContributedExecutableEditorTestConnectionOnClosure(
  private val callerModalityState: ModalityState,
  private val configuration: DockerCloudConfiguration,
  private val editor: DockerConnectionConfigurator.DockerContributedExecutableEditor,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    scope.launch {
      // Catching into a Result lets the EDT update run even when the CLI cannot be created or the
      // version call fails.
      val dockerVersionResult = safeCatching {
        configuration.createDockerCli().version()
      }
      withContext(Dispatchers.EDT + callerModalityState.asContextElement(),
                  DockerConnectionConfiguratorDockerContributedExecutableEditorTestConnectionOnClosure1x1x1(editor, dockerVersionResult))
      // Rethrows a failure once the version label has been updated
      dockerVersionResult.getOrThrow()
    }

    // Runs alongside the Docker check; a Compose failure is only displayed next to the compose
    // path field and is never rethrown.
    scope.launch {
      val composeVersionResult = safeCatching {
        DockerComposeCli.getVersion(configuration)
      }
      withContext(Dispatchers.EDT + callerModalityState.asContextElement()) {
        editor.myDockerComposePath.updateExecutableVersion(composeVersionResult)
      }
    }
  }
}
