package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.auth.DockerAuthProvider
import kotlinx.coroutines.CoroutineScope

/**
 * The inner connect step: builds and pings the client of the agent; the scope argument is not used.
 */
internal class DockerAgentImplConnectClosure2x1(
  private val agent: DockerAgentImpl,
  private val config: DockerAgentConfig,
  private val authProviderCreator: DockerAuthProvider.Creator,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    agent.connectClient(config, authProviderCreator)
  }
}
