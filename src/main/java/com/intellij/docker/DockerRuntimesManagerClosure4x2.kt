/*
 * Handles a container destroy event by removing the container's runtime and updating its compose
 * service's status if it had compose labels. Volume attachments are then recomputed.
 */
package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent

internal class DockerRuntimesManagerClosure4x2(
  private val manager: DockerRuntimesManager,
  private val event: DockerEvent,
) : suspend () -> Unit {
  override suspend fun invoke() {
    // The cast throws for any other event type, so this closure is only valid for destroy events.
    val container = (event as DockerEvent.Container.Destroy).let {
      manager.myContainers.remove(it.elementId)
    }
    container?.composeData?.let { labels ->
      val composeServiceRuntime = manager.findComposeService(labels.project, labels.service)
      if (composeServiceRuntime != null) {
        composeServiceRuntime.updateParentAndSelfStatus()
      }

    }
    manager.myVolumes.values.forEach { with(manager) { it.computeAttachedVolumes() } }
  }
}
