/*
 * Holds a Podman CLI executor, a machine name and a machine user. When it is invoked as a suspend
 * function of a coroutine scope, it returns the Process that sshDialStdio gives for that machine
 * and user.
 */
package com.intellij.docker.podman

import com.intellij.docker.cli.PodmanCliExecutor
import com.intellij.docker.cli.sshDialStdio

import kotlinx.coroutines.CoroutineScope

internal class PodmanServiceGetDockerAgentConfigClosure3x1x1(
  private val podmanCli: PodmanCliExecutor,
  private val podmanMachineName: String,
  private val podmanMachineUser: String
) : suspend (CoroutineScope) -> Process {
  override suspend fun invoke(scope: CoroutineScope): Process =
    sshDialStdio(podmanCli, podmanMachineName, podmanMachineUser)
}
