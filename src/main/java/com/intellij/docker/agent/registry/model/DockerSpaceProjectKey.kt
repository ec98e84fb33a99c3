/*
 * Wraps a project key string in its own type.
 */
package com.intellij.docker.agent.registry.model

internal data class DockerSpaceProjectKey(val key: String)
