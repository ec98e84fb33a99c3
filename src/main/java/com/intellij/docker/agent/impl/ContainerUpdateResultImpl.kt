/*
 * Holds the result of a container update. The image is fixed at construction, while the new
 * container and its id stay null until setNewAgentContainer records them together.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentImage

internal class ContainerUpdateResultImpl(private val myAgentImage: DockerAgentImage) : DockerAgentApplication.ContainerUpdateResult {
  private var myNewId: String? = null
  private var myNewAgentContainer: DockerAgentContainer? = null

  fun setNewAgentContainer(newContainer: DockerAgentContainer) {
    myNewAgentContainer = newContainer
    // The id is read once here, so both fields change only through this setter and stay
    // consistent.
    myNewId = newContainer.containerId
  }

  override val agentImage: DockerAgentImage
    get() = myAgentImage

  override val imageId: String
    get() = myAgentImage.imageId

  override val createdContainerId: String?
    get() = myNewId

  override val createdAgentContainer: DockerAgentContainer?
    get() = myNewAgentContainer
}
