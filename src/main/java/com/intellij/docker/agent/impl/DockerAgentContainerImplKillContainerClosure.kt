/*
 * Sends the kill command for the container's id through execOnIO and returns Unit cast to T, since
 * the command yields no result.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentContainerImplKillContainerClosure<T>(
  private val container: DockerAgentContainerImpl,
) : ApiTask.Computation<T> {
  override suspend fun run(): T {
    val cmd = container.client.killContainerCmd(container.containerId)
    cmd.execOnIO()
    @Suppress("UNCHECKED_CAST")
    return Unit as T
  }
}
