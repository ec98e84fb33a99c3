package com.intellij.docker.agent.registry.model

/**
 * A tag name of a registry repository; toString yields the name.
 */
internal data class V2Tag(val name: String) {

  override fun toString(): String = name
}
