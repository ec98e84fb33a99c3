package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentImage

/**
 * Both created-container getters return null until setNewAgentContainer is called.
 */
internal class ContainerUpdateResultImpl(private val myAgentImage: DockerAgentImage) : DockerAgentApplication.ContainerUpdateResult {
  private var myNewId: String? = null
  private var myNewAgentContainer: DockerAgentContainer? = null

  /**
   * Sets the id and the container together so they always match.
   */
  fun setNewAgentContainer(newContainer: DockerAgentContainer) {
    myNewAgentContainer = newContainer
    myNewId = newContainer.containerId
  }

  override fun getAgentImage(): DockerAgentImage {
    return myAgentImage
  }

  override fun getImageId(): String {
    return myAgentImage.imageId
  }

  override fun getCreatedContainerId(): String? {
    return myNewId
  }

  override fun getCreatedAgentContainer(): DockerAgentContainer? {
    return myNewAgentContainer
  }
}
