package com.intellij.docker.agent.registry.model

/**
 * A container repository of a GitLab project; the id addresses it in the API, toString yields the
 * name (the image path below the project).
 */
internal data class GitlabRepository(val id: String, val name: String) {

  override fun toString(): String = name
}
