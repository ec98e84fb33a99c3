/*
 * Looks up one container by id, stopped ones included, and wraps it in DockerAgentContainerImpl
 * with extra data from a closure. If the closure fails, the failure is logged and null is passed
 * instead. Returns null when no container matches.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.safeCatching

internal class FindContainerComputation<T : DockerAgentContainer>(
  val agent: DockerAgentImpl,
  private val id: String
) : ApiTask.Computation<T?> {

  override suspend fun run(): T? {
    val cmd = agent.dockerClient.listContainersCmd()
      .withShowAll(true)
      .withIdFilter(listOf(id))
      .withLimit(1)
    val containers = cmd.execOnIO()
    // The limit of 1 means at most one match comes back, and the first is taken.
    containers.firstOrNull()?.let { container ->
      return DockerAgentContainerImpl(agent.DockerAgentContextImpl(), container, safeCatching(DockerAgentImplFindContainerClosure2x1x1(agent, container))
        .onFailure { throwable -> DockerAgentImpl.myLogger.error(throwable.message, throwable, container) }
        .getOrNull()) as T
    }
    return null
  }

}
