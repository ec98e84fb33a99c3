package com.intellij.docker.agent.registry.model

/**
 * A tag of a GitLab container repository; toString yields the name.
 */
internal data class GitlabTag(val name: String) {

  override fun toString(): String = name
}
