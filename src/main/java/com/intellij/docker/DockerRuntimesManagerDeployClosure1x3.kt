package com.intellij.docker

import com.intellij.docker.runtimes.DockerDeferredRuntime
import com.intellij.docker.runtimes.deploy.DockerDeployer
import kotlinx.coroutines.CoroutineScope

/**
 * Deploys into the deferred runtime under the given display name; the scope argument is ignored.
 */
internal class DockerRuntimesManagerDeployClosure1x3(
  private val deployer: DockerDeployer,
  private val self: DockerDeferredRuntime<*>,
  private val displayName: String,
) : suspend (CoroutineScope) -> Any? {
  override suspend fun invoke(p1: CoroutineScope): Any? = deployer.deploy(self, displayName)
}
