/*
 * Holds a raw project id and path_with_namespace, with the field name kept in snake case.
 */
package com.intellij.docker.agent.registry.model

internal data class RawGitlabProject(val id: String, val path_with_namespace: String)
