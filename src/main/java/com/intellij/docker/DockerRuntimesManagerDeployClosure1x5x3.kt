package com.intellij.docker

import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.ui.utils.select

/**
 * Selects the deployed runtime rather than its deferred placeholder.
 */
internal class DockerRuntimesManagerDeployClosure1x5x3(private val runtime: DockerRuntimeBase) : suspend () -> Unit {
  override suspend fun invoke() {
    runtime.select()
  }
}
