/*
 * Adapts a receiver-style suspend block into a suspend function of a coroutine scope, running the
 * block with the captured deferred runtime as receiver and returning its agent container.
 */
package com.intellij.docker

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerDeferredRuntime
import kotlinx.coroutines.CoroutineScope

internal class DockerRuntimesManagerCreateDeferredRuntimeClosure1x3(
  private val block: suspend DockerDeferredRuntime<DockerApplicationRuntime>.() -> DockerAgentContainer,
  private val self: DockerDeferredRuntime<DockerApplicationRuntime>) : suspend (CoroutineScope) -> DockerAgentContainer {
  /**
   * The scope argument is unused, so only the captured runtime reaches the block.
   */
  override suspend fun invoke(p1: CoroutineScope): DockerAgentContainer = block(self)
}
