/*
 * Holds a package's id and name plus its owning repository.
 */
package com.intellij.docker.agent.registry.model

internal data class DockerSpacePackage(val id: String, val name: String, val repository: DockerSpaceRepository)
