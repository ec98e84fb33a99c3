/*
 * Holds a GitLab project's id and namespace, and its string form shows only the namespace.
 */
package com.intellij.docker.agent.registry.model

internal data class GitlabProject(val id: String, val namespace: String) {
  override fun toString(): String = namespace
}
