/*
 * Wraps one Docker network as an agent object. The key and label come from the stored Network, and
 * inspection fetches it again by id. Delete, connect and disconnect each run a docker-java command
 * through execOnIO inside context.promiseApiTask and return its CompletableFuture.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.ContainerNetwork
import com.github.dockerjava.api.model.Network
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.DockerAgentNetwork
import com.intellij.docker.agent.util.execOnIO
import java.util.concurrent.CompletableFuture

internal class DockerAgentNetworkImpl(agentContext: DockerAgentContext, override val network: Network) :
  DockerAgentApplicationBase(agentContext), DockerAgentNetwork {

  /**
   * The "network:" prefix keeps this key apart from volume keys, which use "volume:" plus a name
   * rather than an id.
   */
  override val uniqueName
    get() = "network:" + network.id

  override suspend fun callDockerJavaInspection(): Network =
    client.inspectNetworkCmd().withNetworkId(network.id).execOnIO()

  override val presentableName: String
    get() = network.name

  override fun deleteNetwork(): CompletableFuture<Unit> {
    return context.promiseApiTask {
      client.removeNetworkCmd(network.id).execOnIO()
    }
  }

  override fun disconnectContainer(containerId: String): CompletableFuture<Unit> {
    return context.promiseApiTask {
      // withForce(true) sends the disconnect as forced.
      client.disconnectFromNetworkCmd().withContainerId(containerId).withNetworkId(network.id).withForce(true).execOnIO()
    }
  }

  override fun connectContainer(containerId: String, config: ContainerNetwork?): CompletableFuture<Unit> {
    return context.promiseApiTask {
      client.connectToNetworkCmd()
        .withNetworkId(network.id)
        .withContainerId(containerId)
        .apply { if (config != null) withContainerNetwork(config) }
        .execOnIO()
    }
  }
}
