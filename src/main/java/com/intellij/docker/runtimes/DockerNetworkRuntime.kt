/*
 * Defines an abstract runtime for a Docker network. Its network data and id are always read from
 * the current agent network object, and subclasses supply deletion, container connection and
 * disconnection as futures.
 */
package com.intellij.docker.runtimes

import com.github.dockerjava.api.model.ContainerNetwork
import com.github.dockerjava.api.model.Network
import com.intellij.docker.agent.DockerAgentNetwork
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture

/**
 * Physical docker runtime that is responsible for managing the network.
 */
abstract class DockerNetworkRuntime(context: DockerRuntimeContext,
                                    agentApplication: DockerAgentNetwork,
                                    project: Project)
  : DockerPhysicalRuntime<DockerAgentNetwork>(context, project) {

  /**
   * Marked volatile so that threads reading it see a replaced agent object; only this module can
   * assign it, and `network` and `id` re-read it on every access.
   */
  @Volatile
  override var agentApplication: DockerAgentNetwork = agentApplication
    internal set

  val network: Network
    get() = agentApplication.network

  override val id: String
    get() = network.id

  /**
   * Subclasses decide whether the network is one that is already defined rather than user-created.
   */
  abstract val isPredefined: Boolean

  abstract fun deleteNetwork(): CompletableFuture<Unit>

  abstract fun connectContainer(containerId: String,
                                config: ContainerNetwork? = null): CompletableFuture<Unit>

  abstract fun disconnectContainer(containerId: String): CompletableFuture<Unit>
}
