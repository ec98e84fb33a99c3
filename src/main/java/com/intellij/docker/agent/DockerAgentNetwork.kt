/*
 * Adds network data and asynchronous delete, connect and disconnect operations to a daemon object;
 * each operation completes its future with Unit.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.model.ContainerNetwork
import com.github.dockerjava.api.model.Network
import java.util.concurrent.CompletableFuture

interface DockerAgentNetwork : DockerAgentApplication {
  val network: Network

  fun deleteNetwork(): CompletableFuture<Unit>

  fun disconnectContainer(containerId: String): CompletableFuture<Unit>

  /**
   * The endpoint config is nullable.
   */
  fun connectContainer(containerId: String, config: ContainerNetwork?): CompletableFuture<Unit>
}
