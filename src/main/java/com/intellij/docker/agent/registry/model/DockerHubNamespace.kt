package com.intellij.docker.agent.registry.model

/**
 * A personal namespace or organisation on Docker Hub; toString yields the name.
 */
internal data class DockerHubNamespace(val name: String) {

  override fun toString(): String = name
}
