/*
 * Describes any object a Docker daemon reports through an agent. Only the agent, unique name,
 * presentable name and inspectJson must be implemented; every container- and image-specific
 * property defaults to null, so an implementation overrides just the ones that apply to its kind.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.model.Container
import com.github.dockerjava.api.model.Image
import com.intellij.docker.agent.impl.DockerAgentContainerInfo
import java.util.concurrent.CompletableFuture

/**
 * An object of the Docker daemon (container, image, network or volume). The container and image
 * properties are null for the kinds they don't apply to.
 */
interface DockerAgentApplication {
  val agent: DockerAgent

  val uniqueName: String

  /**
   * Unlike uniqueName, this may be null.
   */
  val presentableName: String?

  fun inspectJson(): CompletableFuture<String>

  /**
   * Default getters return null, so callers must handle null for every property from here down.
   */
  val info: DockerAgentContainerInfo? get() = null

  val container: Container? get() = null

  val containerId: String? get() = null

  val containerName: String? get() = null

  val containerLabels: Map<String, String>? get() = null

  val containerNames: Array<String>? get() = null

  val containerState: DockerAgentContainerState? get() = null

  val imageName: String? get() = null

  val imageId: String? get() = null

  val image: Image? get() = null

  val imageRepoTags: Array<String>? get() = null

  val env: Map<String, String>? get() = null

  val os: String? get() = null

  val arch: String? get() = null

  val user: String? get() = null

  /**
   * Result of updating a container; each of its four values is nullable, so none can be assumed
   * present.
   */
  interface ContainerUpdateResult {
    val agentImage: DockerAgentImage?

    val imageId: String?

    val createdContainerId: String?

    val createdAgentContainer: DockerAgentContainer?
  }
}
