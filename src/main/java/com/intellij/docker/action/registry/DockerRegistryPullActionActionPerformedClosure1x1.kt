/*
 * Pulls a registry image into a terminal as a suspend closure: it waits for the server runtime,
 * logs the Docker CLI into the registry, then streams the pull output into the TTY pipe. Whether
 * the steps succeed or fail, the pipe is closed and the action is re-enabled, and on failure the
 * error message appears as terminal error lines.
 */
package com.intellij.docker.action.registry

import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.filterBlank
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.ui.utils.DockerRedirectToTerminal
import com.intellij.platform.util.progress.withRawProgressReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.await
import java.util.concurrent.CompletableFuture

internal class DockerRegistryPullActionActionPerformedClosure1x1(
  private val connection: CompletableFuture<DockerServerRuntime>,
  private val addresses: DockerRegistry.Addresses,
  private val configuration: DockerRegistryConfiguration,
  private val pipe: DockerTerminalPipe.WithTty,
  private val registry: String,
  private val namespace: String,
  private val repository: DockerRegistry.Repository,
  private val tag: String?,
  private val action: DockerRegistryPullAction,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    withRawProgressReporter {
      val serverRuntime = connection.await()
      val dockerClient = serverRuntime.agent.cliFacade.docker()
      val tty = pipe
      runCatching {
        // A missing password is sent as an empty string.
        dockerClient.login(addresses.registryAddress.toString(), configuration.username, configuration.passwordSafe ?: "")

        val redirector = DockerRedirectToTerminal(tty.asTtySink())
        // The repository name is lowercased before the pull, and the closure suspends until the
        // redirect future completes.
        redirector.redirectToTerminalLater(
          serverRuntime.agent.dockerClient.asyncPullImage(registry, namespace, repository.name.lowercase(), tag)
        ).await()

        tty.close()
        action.myEnable = true
      }.onFailure { e ->
        val messagesToIgnore = listOf("WARNING! Using --password via the CLI is insecure. Use --password-stdin.")
        // Splitting on CRLF or LF turns "a\r\n\r\nb" into lines a and b once blank lines and the
        // known CLI password warning are dropped.
        val text = e.message?.split("\\r?\\n".toRegex())?.filterBlank()?.filter { it !in messagesToIgnore }
        text?.forEach {
          tty.printError(it)
        }
        tty.close()
        action.myEnable = true
      }
    }
  }
}
