package com.intellij.docker.agent.progress

/**
 * The id and the tag of a built image, each null when the build output didn't tell it.
 */
data class DockerImageBuilderResult(val imageId: String?, val imageTag: String?)
