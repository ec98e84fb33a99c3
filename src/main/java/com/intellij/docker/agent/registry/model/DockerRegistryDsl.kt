package com.intellij.docker.agent.registry.model

/**
 * Marks the registry builder DSL.
 */
@DslMarker
internal annotation class DockerRegistryDsl
