/*
 * Lists Docker volumes through the agent's client and wraps each in a DockerAgentVolumeImpl with
 * its own new agent context.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentImplObtainVolumesClosure2(private val impl: DockerAgentImpl) : ApiTask.Computation<List<DockerAgentVolumeImpl>> {
  /**
   * Any failure of the list command reaches the caller.
   */
  override suspend fun run(): List<DockerAgentVolumeImpl> = this.impl.dockerClient.listVolumesCmd().execOnIO().volumes.map {
    DockerAgentVolumeImpl(
      impl.DockerAgentContextImpl(),
      it
    )
  }
}
