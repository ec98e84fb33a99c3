package com.intellij.docker.cli

import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.cli.PodmanCli
import com.intellij.docker.podman.PodmanInstanceConnection

/**
 * Runs the podman executable at exe.
 */
class PodmanCliExecutor(exe: String) : CliExecutor(exe), PodmanCli

/**
 * Podman picks the system connection named by CONTAINER_CONNECTION.
 */
fun podmanConnectionEnvs(connectionName: String): Map<String, String> = mapOf("CONTAINER_CONNECTION" to connectionName)

/**
 * A docker-compatible CLI on podman: run directly, or through the named system connection.
 */
fun createPodmanDockerCli(podmanCli: PodmanCliExecutor, connection: PodmanInstanceConnection): DockerCli = when (connection) {
  PodmanInstanceConnection.Direct -> DirectPodmanDockerCli(podmanCli)
  is PodmanInstanceConnection.SystemConnection ->
    object : CliExecutor(podmanCli.exePath, podmanConnectionEnvs(connection.connectionName)), DockerCli {}
}

/**
 * A process whose stdin/stdout carry the local podman API connection.
 */
suspend fun dialStdio(podmanCli: PodmanCliExecutor): Process =
  podmanCli.execAsync(listOf("system", "dial-stdio")).process

/**
 * A process whose stdin/stdout carry the API connection of podman inside the named machine,
 * logged in as user.
 */
suspend fun sshDialStdio(podmanCli: PodmanCliExecutor, podmanMachineName: String, podmanMachineUser: String): Process =
  podmanCli.execAsync(listOf("machine", "ssh", "--username", podmanMachineUser, podmanMachineName,
                             "podman", "system", "dial-stdio")).process
