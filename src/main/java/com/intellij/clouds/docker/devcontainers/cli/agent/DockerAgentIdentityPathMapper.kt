package com.intellij.clouds.docker.devcontainers.cli.agent

import com.intellij.docker.agent.DockerAgentPathMapper

/**
 * The CLI runs on the engine's own machine, so a host path is the path the engine sees.
 */
object DockerAgentIdentityPathMapper : DockerAgentPathMapper {
  override fun mapPath(path: String): String = path
}
