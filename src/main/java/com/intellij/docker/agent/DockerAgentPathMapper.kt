package com.intellij.docker.agent

/**
 * Maps a host path of the IDE side to the path the Docker daemon sees.
 */
fun interface DockerAgentPathMapper {
  fun mapPath(path: String): String
}
