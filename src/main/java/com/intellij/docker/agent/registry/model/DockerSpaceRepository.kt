package com.intellij.docker.agent.registry.model

/**
 * A Space packages repository; only repositories whose type id is "container" hold images.
 */
internal data class DockerSpaceRepository(val id: String, val type: Type, val name: String) {

  internal data class Type(val id: String)
}
