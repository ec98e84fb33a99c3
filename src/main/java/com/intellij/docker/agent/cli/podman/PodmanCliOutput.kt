/*
 * Decodes JSON text printed by Podman commands into typed values: two functions read a JSON array
 * into a list, one reads a single object, all through one shared Json instance.
 */
package com.intellij.docker.agent.cli.podman

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

object PodmanCliOutput {
  /**
   * Keys the data classes don't declare are skipped rather than failing, so only declared keys
   * must match.
   */
  private val json = Json { ignoreUnknownKeys = true }

  fun decodePodmanMachines(output: String): List<PodmanMachine> {
    return json.decodeFromString(ListSerializer(PodmanMachine.serializer()), output)
  }

  fun decodeSystemConnections(output: String): List<PodmanSystemConnection> {
    return json.decodeFromString(ListSerializer(PodmanSystemConnection.serializer()), output)
  }

  fun decodePodmanInfo(output: String): PodmanInfo {
    return json.decodeFromString(PodmanInfo.serializer(), output)
  }
}
