/*
 * Maps a container lifecycle event onto the status of the runtime with the same element id. Events
 * for containers the manager does not track change nothing.
 */
package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent

internal class DockerRuntimesManagerClosure4x4(private val manager: DockerRuntimesManager,
                                               private val e: DockerEvent) : suspend () -> Unit {
  override suspend fun invoke() {
    val runtime = manager.myContainers[e.elementId]
    if (runtime != null) {
      // Pause gives Paused, Unpause and Restart give Running, and Kill gives the transitional
      // STOPPING. Die and Stop give Stopped, and health events give Healthy or Unhealthy. Any
      // other container event throws IllegalStateException.
      runtime.setStatus(when (e as DockerEvent.Container) {
                          is DockerEvent.Container.Pause -> { DockerContainerStatus.Paused() }
                          is DockerEvent.Container.Unpause, is DockerEvent.Container.Restart -> { DockerContainerStatus.Up.Running() }
                          is DockerEvent.Container.Kill -> { DockerTransitionStatus.STOPPING }
                          is DockerEvent.Container.Die, is DockerEvent.Container.Stop -> { DockerContainerStatus.Stopped() }
                          is DockerEvent.Container.Healthy -> { DockerContainerStatus.Up.Healthy() }
                          is DockerEvent.Container.Unhealthy -> { DockerContainerStatus.Up.Unhealthy() }
                          else -> throw IllegalStateException()
                        }
      )
    }
  }
}
