/*
 * Pulls an image: the agent builds a pull command from the repository config, which then runs with
 * a result callback built around the given progress callback; that callback is returned to the
 * caller.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.DockerAgentRepositoryConfig
import com.intellij.docker.agent.preparePullImageCmd
import kotlinx.coroutines.CoroutineScope

internal class DockerAgentImplPullImageWithProgressCallbackClosure2x1(
  private val impl: DockerAgentImpl,
  private val repositoryConfig: DockerAgentRepositoryConfig,
  private val progressCallback: DockerAgentProgressCallback,
) : suspend (CoroutineScope) -> PullImageResultCallbackImpl {
  override suspend fun invoke(scope: CoroutineScope): PullImageResultCallbackImpl {
    val pullCmd = impl.preparePullImageCmd(repositoryConfig)

    // Each invocation creates its own callback.
    val callback = PullImageResultCallbackImpl(progressCallback)
    // In docker-java, exec returns the callback it was given, so callers get the object tied to
    // this pull.
    return pullCmd.exec(callback)
  }
}
