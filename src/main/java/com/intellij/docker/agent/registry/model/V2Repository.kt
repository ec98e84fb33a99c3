package com.intellij.docker.agent.registry.model

/**
 * A repository name from the registry catalog; toString yields the name.
 */
internal data class V2Repository(val name: String) {

  override fun toString(): String = name
}
