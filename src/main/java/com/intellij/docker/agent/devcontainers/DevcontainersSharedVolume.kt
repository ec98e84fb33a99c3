package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.util.createVolume
import com.intellij.docker.agent.util.findVolumeByName

/**
 * The one named volume that every devcontainer of an engine mounts for the files they share.
 */
object DevcontainersSharedVolume {
  private const val SHARED_VOLUME_NAME = "jb_devcontainer_shared_volume"

  /**
   * An existing volume of that name is reused; otherwise it is created.
   */
  suspend fun getOrCreateSharedVolume(agent: DockerAgent): DockerAgentVolume =
    agent.findVolumeByName(SHARED_VOLUME_NAME) ?: agent.createVolume(SHARED_VOLUME_NAME)
}
