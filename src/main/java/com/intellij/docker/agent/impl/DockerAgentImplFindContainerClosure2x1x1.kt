/*
 * Suspend function object that inspects one found container through the agent's docker client and
 * returns its DockerAgentContainerInfo; the scope argument goes unused.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.Container
import kotlinx.coroutines.CoroutineScope

internal class DockerAgentImplFindContainerClosure2x1x1(
    private val agent: DockerAgentImpl,
    private val container: Container,
) : suspend (CoroutineScope) -> DockerAgentContainerInfo {
  override suspend fun invoke(scope: CoroutineScope): DockerAgentContainerInfo =
    agent.dockerClient.inspectContainer(container)
}
