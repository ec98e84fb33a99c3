/*
 * Looks up one network by listing networks filtered to the given ID, then wraps it with a fresh
 * agent context and the result of a detailed lookup.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.safeCatching

internal class DockerAgentImplFindNetworkClosure2(
    private val agent: DockerAgentImpl,
    private val id: String,
) : ApiTask.Computation<DockerAgentNetworkImpl?> {
  override suspend fun run(): DockerAgentNetworkImpl? {
    // No match returns null rather than throwing, and only the first listed match is used.
    val network = agent.dockerClient.listNetworksCmd().withIdFilter(id).execOnIO().firstOrNull() ?: return null
    // Falls back to the listed network when the detailed lookup fails
    return DockerAgentNetworkImpl(agent.DockerAgentContextImpl(), safeCatching(DockerAgentImplFindNetworkClosure2x1x1(agent, network)).getOrDefault(network))
  }
}
