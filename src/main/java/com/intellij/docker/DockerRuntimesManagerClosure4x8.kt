/*
 * Adds a runtime for each agent-reported volume whose name is not yet cached. Existing entries are
 * kept as they are, and cached volumes the agent no longer reports are not removed.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.DockerVolumeRuntimeImpl
import com.intellij.docker.utils.getOrEmptyArrayAndLogException

internal class DockerRuntimesManagerClosure4x8(private val manager: DockerRuntimesManager) : suspend () -> Unit {
  override suspend fun invoke() {
    val agentVolumes = manager.context.agent.obtainVolumes().getOrEmptyArrayAndLogException(DockerRuntimesManager.logger)
    for (agentVolume in agentVolumes) {
      val volume = agentVolume.volume
      manager.myVolumes.computeIfAbsent(volume.name) { DockerVolumeRuntimeImpl(manager.context, agentVolume, manager.project) }
    }
  }
}
