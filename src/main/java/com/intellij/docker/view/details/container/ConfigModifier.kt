package com.intellij.docker.view.details.container

import com.github.dockerjava.api.command.CreateContainerCmd

/**
 * Defines how to set volumes, ports, or environment variables in the [CreateContainerCmd] config.
 */
interface ConfigModifier<T> {
  /**
   * Receives the complete list of items to set, not just the changed one, so implementations
   * replace rather than append.
   */
  fun modifyConfig(data: List<T>, config: CreateContainerCmd)
}
