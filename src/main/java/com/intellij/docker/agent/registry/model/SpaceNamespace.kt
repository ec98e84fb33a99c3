/*
 * Immutable holder of a namespace name with its project and package ids.
 */
package com.intellij.docker.agent.registry.model

internal data class SpaceNamespace(val name: String, val projectId: String, val packageId: String) {

  /**
   * Only the name is printed, so the ids stay out of display text.
   */
  override fun toString(): String = name
}
