package com.intellij.docker.agent.registry.model

/**
 * Holds the tag names listed for one repository (null when the registry lists none).
 */
internal data class V2TagsResponse(
  val tags: List<String>?
)
