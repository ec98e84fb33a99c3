/*
 * Lists every container, stopped ones included, and builds a container object for each one from a
 * fresh agent context and the result of a per-container lookup.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.safeCatching

internal class DockerAgentImplObtainContainersClosure2(private val agent: DockerAgentImpl) : ApiTask.Computation<List<DockerAgentContainerImpl>> {
  override suspend fun run(): List<DockerAgentContainerImpl> {
    val containers = agent.dockerClient.listContainersCmd().withShowAll(true).execOnIO()
    return containers.map { container ->
      val context = agent.DockerAgentContextImpl()
      val result = safeCatching(DockerAgentImplObtainContainersClosure2x1x1(agent, container))
      // A failed lookup is logged with its container and leaves that data null, so one bad
      // container does not abort the whole list.
      result.exceptionOrNull()?.let { e ->
        DockerAgentImpl.myLogger.error(e.message, e, container)
      }
      DockerAgentContainerImpl(context, container, result.getOrNull())
    }
  }
}
