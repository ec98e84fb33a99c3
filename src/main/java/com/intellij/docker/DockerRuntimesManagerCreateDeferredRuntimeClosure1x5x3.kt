/*
 * A suspend action that captures a concrete application runtime rather than a deferred one, and
 * invoking it calls select.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.ui.utils.select

internal class DockerRuntimesManagerCreateDeferredRuntimeClosure1x5x3(private val runtime: DockerApplicationRuntime) : suspend () -> Unit {
  override suspend fun invoke() {
    runtime.select()
  }
}
