/*
 * A daemon volume with its inspect data and an asynchronous delete that completes with Unit.
 */
package com.intellij.docker.agent

import com.github.dockerjava.api.command.InspectVolumeResponse
import java.util.concurrent.CompletableFuture

interface DockerAgentVolume : DockerAgentApplication {
  val volume: InspectVolumeResponse

  fun deleteVolume(): CompletableFuture<Unit>
}
