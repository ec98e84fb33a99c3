/*
 * Suspend function object that re-fetches one listed network by its id with an inspect-network
 * command run through execOnIO, returning the inspected Network; the scope goes unused.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.Network
import com.intellij.docker.agent.util.execOnIO
import kotlinx.coroutines.CoroutineScope

internal class DockerAgentImplObtainNetworksClosure2x1x1(
    private val agent: DockerAgentImpl,
    private val network: Network,
) : suspend (CoroutineScope) -> Network {
  override suspend fun invoke(scope: CoroutineScope): Network =
    agent.dockerClient.inspectNetworkCmd()
        .withNetworkId(network.id)
        .execOnIO()
}
