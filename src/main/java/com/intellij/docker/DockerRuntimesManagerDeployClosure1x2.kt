/*
 * A suspend action over a deferred runtime of any type, and invoking it calls select on it.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.DockerDeferredRuntime
import com.intellij.docker.ui.utils.select

internal class DockerRuntimesManagerDeployClosure1x2(private val self: DockerDeferredRuntime<*>) : suspend () -> Unit {
  override suspend fun invoke() {
    self.select()
  }
}
