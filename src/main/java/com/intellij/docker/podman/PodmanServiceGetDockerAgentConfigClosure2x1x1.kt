/*
 * Wraps a Podman CLI executor as a suspend function that takes a coroutine scope and yields the
 * Process that dialStdio returns for that executor.
 */
package com.intellij.docker.podman

import com.intellij.docker.cli.PodmanCliExecutor
import com.intellij.docker.cli.dialStdio

import kotlinx.coroutines.CoroutineScope

internal class PodmanServiceGetDockerAgentConfigClosure2x1x1(
  private val podmanCli: PodmanCliExecutor
) : suspend (CoroutineScope) -> Process {
  override suspend fun invoke(scope: CoroutineScope): Process = dialStdio(podmanCli)
}
