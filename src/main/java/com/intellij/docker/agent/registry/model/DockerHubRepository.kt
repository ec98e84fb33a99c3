package com.intellij.docker.agent.registry.model

/**
 * One entry of the Docker Hub repositories list; toString yields the name.
 */
internal data class DockerHubRepository(val name: String) {

  override fun toString(): String = name
}
