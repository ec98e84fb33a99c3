/*
 * Pauses the container's processes by running the pause command through execOnIO, then returns
 * Unit cast to T as there is no result.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentContainerImplPauseContainerClosure<T>(
  private val container: DockerAgentContainerImpl,
) : ApiTask.Computation<T> {
  override suspend fun run(): T {
    val cmd = container.client.pauseContainerCmd(container.containerId)
    cmd.execOnIO()
    @Suppress("UNCHECKED_CAST")
    return Unit as T
  }
}
