/*
 * Drives one Docker container as a dev container; each start, stop and delete call suspends until
 * the future returned by the agent completes.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgentContainer
import kotlinx.coroutines.future.await

class DockerDevcontainer(
  agentContainer: DockerAgentContainer,
) : Devcontainer(agentContainer) {

  override suspend fun doStart() {
    agentContainer.startContainer().await()
  }

  override suspend fun stop() {
    agentContainer.stopContainer().await()
  }

  override suspend fun delete() {
    agentContainer.deleteContainer().await()
  }

}
