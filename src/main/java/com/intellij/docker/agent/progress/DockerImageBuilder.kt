package com.intellij.docker.agent.progress

/**
 * Builds an image (or several) and tells what was built.
 */
interface DockerImageBuilder<out T> {
  suspend fun build(): T
}
