/*
 * Binds a deployer, a deferred runtime and a display name into a suspend function of a coroutine
 * scope that returns the deployer's typed result.
 */
package com.intellij.docker

import com.intellij.docker.runtimes.DockerDeferredRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.deploy.DockerDeployer
import kotlinx.coroutines.CoroutineScope

internal class DockerRuntimesManagerDeployClosure1x3<T : DockerRuntime>(
  private val deployer: DockerDeployer<T>,
  private val self: DockerDeferredRuntime<T>,
  private val displayName: String,
) : suspend (CoroutineScope) -> T {
  /**
   * The scope argument is ignored, and the deployer receives the runtime and name exactly as
   * captured.
   */
  override suspend fun invoke(p1: CoroutineScope): T = deployer.deploy(self, displayName)
}
