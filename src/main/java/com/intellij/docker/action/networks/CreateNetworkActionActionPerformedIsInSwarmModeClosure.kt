/*
 * Wraps a Docker client as a suspending function value that, when invoked, lists the swarm's nodes
 * through the client's command and execOnIO.
 */
package com.intellij.docker.action.networks

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.model.SwarmNode
import com.intellij.docker.agent.util.execOnIO
import kotlinx.coroutines.CoroutineScope

internal class CreateNetworkActionActionPerformedIsInSwarmModeClosure(
  private val client: DockerClient,
) : suspend (CoroutineScope) -> List<SwarmNode> {
  override suspend fun invoke(scope: CoroutineScope): List<SwarmNode> {
    return client.listSwarmNodesCmd().execOnIO()
  }
}
