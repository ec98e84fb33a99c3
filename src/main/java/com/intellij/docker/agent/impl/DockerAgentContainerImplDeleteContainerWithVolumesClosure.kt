/*
 * Force-removes the container and also asks Docker to remove its anonymous volumes, through
 * execOnIO, then returns Unit cast to T.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentContainerImplDeleteContainerWithVolumesClosure<T>(
  private val container: DockerAgentContainerImpl,
) : ApiTask.Computation<T> {
  override suspend fun run(): T {
    container.client.removeContainerCmd(container.containerId)
      .withForce(true)
      .withRemoveVolumes(true)
      .execOnIO()
    @Suppress("UNCHECKED_CAST")
    return Unit as T
  }
}
