/*
 * A suspend action with no arguments that runs the select extension on its captured deferred
 * application runtime.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerDeferredRuntime
import com.intellij.docker.ui.utils.select

internal class DockerRuntimesManagerCreateDeferredRuntimeClosure1x4x2(private val self: DockerDeferredRuntime<DockerApplicationRuntime>) : suspend () -> Unit {
  override suspend fun invoke() {
    self.select()
  }
}
