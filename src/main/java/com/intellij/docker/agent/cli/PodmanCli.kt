/*
 * Exposes podman commands as suspend functions: each passes an argument array to the inherited run
 * with a lambda that joins the output lines and decodes them into a typed result. Only the two
 * list calls carry a timeout; ssh returns the started process without waiting for it.
 */
package com.intellij.docker.agent.cli

import com.intellij.docker.agent.cli.podman.PodmanCliOutput
import com.intellij.docker.agent.cli.podman.PodmanInfo
import com.intellij.docker.agent.cli.podman.PodmanMachine
import com.intellij.docker.agent.cli.podman.PodmanSystemConnection
import com.intellij.docker.agent.util.Version
import kotlinx.coroutines.withTimeout

private const val DEFAULT_TIMEOUT = 30000L

interface PodmanCli : Cli {

  suspend fun listMachines(): List<PodmanMachine> =
    withTimeout(DEFAULT_TIMEOUT) {
      // Lines are rejoined with newlines so multi-line JSON decodes as one document.
      run(arrayOf("machine", "list", "--format=json")) { PodmanCliOutput.decodePodmanMachines(it.joinToString("\n")) }
    }

  suspend fun listConnections(): List<PodmanSystemConnection> =
    withTimeout(DEFAULT_TIMEOUT) {
      run(arrayOf("system", "connection", "list", "--format=json")) { PodmanCliOutput.decodeSystemConnections(it.joinToString("\n")) }
    }

  suspend fun ssh(podmanMachineName: String, command: List<String>): Process {
    val arguments = listOf("machine", "ssh", podmanMachineName) + command
    return execAsync(arguments).process
  }

  suspend fun version(): Version =
    run(arrayOf("version", "--format", "{{.Server.Version}}")) { result ->
      val rawVersion = result.joinToString("").trim()
      // Lines are joined with no separator; an unparsable string makes error throw
      // IllegalStateException.
      Version.from(rawVersion) ?: error("Cannot get version from $rawVersion")
    }

  suspend fun info(): PodmanInfo =
    run(arrayOf("info", "--format=json")) { result ->
      PodmanCliOutput.decodePodmanInfo(result.joinToString("\n"))
    }
}
