/*
 * Holds a project's id, name and key, plus a package list that may be null.
 */
package com.intellij.docker.agent.registry.model

internal data class DockerSpaceProject(val id: String, val name: String, val key: DockerSpaceProjectKey, val packages: List<DockerSpacePackage>?)
