/*
 * Force-removes the container by its id through execOnIO, so a running container is removed too;
 * removal of its volumes is not requested.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentContainerImplDeleteContainerClosure<T>(
  private val container: DockerAgentContainerImpl,
) : ApiTask.Computation<T> {
  override suspend fun run(): T {
    container.client.removeContainerCmd(container.containerId)
      .withForce(true)
      .execOnIO()
    @Suppress("UNCHECKED_CAST")
    return Unit as T
  }
}
