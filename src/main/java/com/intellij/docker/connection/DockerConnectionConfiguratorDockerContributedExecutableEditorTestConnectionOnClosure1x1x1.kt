/*
 * Stores an editor and a Docker version result, and when invoked as a suspend function, hands that
 * result to the editor's executable path field to update its version.
 */
package com.intellij.docker.connection

import com.intellij.docker.agent.util.Version
import com.intellij.docker.ui.utils.updateExecutableVersion
import kotlinx.coroutines.CoroutineScope

internal class DockerConnectionConfiguratorDockerContributedExecutableEditorTestConnectionOnClosure1x1x1(
  private val editor: DockerConnectionConfigurator.DockerContributedExecutableEditor,
  private val dockerVersionResult: Result<Version>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The result is passed on as is, whether it holds a version or a failure; the scope argument
    // is not used.
    editor.myDockerPath.updateExecutableVersion(dockerVersionResult)
  }
}
