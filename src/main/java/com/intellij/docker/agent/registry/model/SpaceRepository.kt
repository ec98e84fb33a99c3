package com.intellij.docker.agent.registry.model

/**
 * A container package in a Space packages repository; toString yields the name.
 */
internal data class SpaceRepository(val name: String) {

  override fun toString(): String = name
}
