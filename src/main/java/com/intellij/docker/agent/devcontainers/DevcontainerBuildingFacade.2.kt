package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import org.slf4j.LoggerFactory

object DevcontainerBuildingFacade {
  private val logger = LoggerFactory.getLogger(DevcontainerBuildingFacade::class.java)

  /**
   * Builds the devcontainer inside the build context provided by the given strategy.
   */
  suspend fun buildDevcontainer(agent: DockerAgent, strategy: DevcontainerBuildStrategy, pathMapper: DockerAgentPathMapper): Devcontainer {
    // The build runs inside the context the strategy sets up; the strategy decides when that
    // context opens and closes, and its result is returned unchanged.
    return strategy.withBuildContext(DevcontainerBuildingFacadeBuildDevcontainerClosure2(strategy, agent, pathMapper))
  }
}
