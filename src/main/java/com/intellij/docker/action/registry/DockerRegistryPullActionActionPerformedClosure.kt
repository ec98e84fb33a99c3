/*
 * A suspend function object that can serve as a coroutine block: it captures the parameters of one
 * pull and, when invoked, hands them to the action's pullWithProgress. Because it is a named class
 * rather than a lambda, its captured state is explicit in the constructor.
 */
package com.intellij.docker.action.registry

import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CompletableFuture

/**
 * The coroutine that actionPerformed starts: the pull with its progress indicator.
 */
internal class DockerRegistryPullActionActionPerformedClosure(
  private val pipe: DockerTerminalPipe.WithTty,
  private val project: Project,
  private val taskName: String,
  private val connection: CompletableFuture<DockerServerRuntime>,
  private val addresses: DockerRegistry.Addresses,
  private val configuration: DockerRegistryConfiguration,
  private val registry: String,
  private val namespace: String,
  private val repository: DockerRegistry.Repository,
  private val tag: String?,
  private val action: DockerRegistryPullAction,
) : suspend (CoroutineScope) -> Unit {

  /**
   * The received scope is not used; all ten captured values are forwarded unchanged, including a
   * null tag, and the call suspends until pullWithProgress returns.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    action.pullWithProgress(pipe, project, taskName, connection, addresses, configuration, registry, namespace, repository, tag)
  }
}
