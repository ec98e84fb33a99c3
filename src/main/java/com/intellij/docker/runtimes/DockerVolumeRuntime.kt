package com.intellij.docker.runtimes

import com.github.dockerjava.api.command.InspectVolumeResponse
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture

/**
 * Physical docker runtime of one volume; its id is the volume name.
 */
abstract class DockerVolumeRuntime(context: DockerRuntimeContext, project: Project) :
  DockerPhysicalRuntime<DockerAgentVolume>(context, project) {

  val volume: InspectVolumeResponse
    get() = agentApplication.volume

  override val id: String
    get() = volume.name

  /**
   * The containers that mount this volume, as last computed by the runtimes manager.
   */
  abstract val attachedContainers: List<DockerApplicationRuntime>?

  abstract fun deleteVolume(): CompletableFuture<Unit>
}
