/*
 * Implements the volume runtime. Code within this module can replace the agent volume and the list
 * of attached containers. Deleting the volume goes through the agent, and a DELETING transition is
 * shown until the agent's future completes.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerStatus
import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.view.details.volume.DockerVolumeDetailsProvider
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture

class DockerVolumeRuntimeImpl internal constructor(context: DockerRuntimeContext,
                                                   agentVolume: DockerAgentVolume,
                                                   project: Project) : DockerVolumeRuntime(context, project) {
  @Volatile
  override var agentApplication: DockerAgentVolume = agentVolume
    internal set

  @Volatile
  override var attachedContainers: List<DockerApplicationRuntime>? = null
    internal set

  override val detailsProvider: DockerRuntimeDetailsProvider = DockerVolumeDetailsProvider(this)

  override fun doGetStatus(): DockerStatus = STATUS

  /**
   * The status reverts once the agent's future completes, whether it succeeded or failed.
   */
  override fun deleteVolume(): CompletableFuture<Unit> =
    runStatusTransition(DockerTransitionStatus.DELETING, agentApplication.deleteVolume())

  companion object {
    // Every volume shares this one status: the volume icon with empty text.
    private val STATUS = DockerStatus.create(DockerIcons.Volume) { "" }
  }
}
