/*
 * Lists Docker networks through the agent's client, then wraps each in a DockerAgentNetworkImpl
 * with its own new agent context, keeping the listed data when the per-network call fails.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.safeCatching

internal class DockerAgentImplObtainNetworksClosure2(private val impl: DockerAgentImpl) : ApiTask.Computation<List<DockerAgentNetworkImpl>> {
  override suspend fun run(): List<DockerAgentNetworkImpl> {
    val networks = impl.dockerClient.listNetworksCmd().execOnIO()
    // The result matches the listing in order and count, but a failure of the list command itself
    // is not caught here.
    return networks.map { network ->
      DockerAgentNetworkImpl(
        impl.DockerAgentContextImpl(),
        // Falls back to the listed network when the detailed lookup fails
        safeCatching(DockerAgentImplObtainNetworksClosure2x1x1(impl, network)).getOrDefault(network)
      )
    }
  }
}
