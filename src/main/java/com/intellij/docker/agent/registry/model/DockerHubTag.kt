package com.intellij.docker.agent.registry.model

/**
 * One entry of the Docker Hub tags list; toString yields the name.
 */
internal data class DockerHubTag(val name: String) {

  override fun toString(): String = name
}
