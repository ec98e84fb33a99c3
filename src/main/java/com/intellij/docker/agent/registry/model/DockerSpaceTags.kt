package com.intellij.docker.agent.registry.model

/**
 * One version of a Space container package with the tags pointing to it; tags may be null.
 */
internal data class DockerSpaceTags(val tags: List<String>?)
