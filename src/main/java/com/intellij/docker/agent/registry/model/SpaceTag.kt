package com.intellij.docker.agent.registry.model

/**
 * A tag of a Space container package; toString yields the name.
 */
internal data class SpaceTag(val name: String) {

  override fun toString(): String = name
}
