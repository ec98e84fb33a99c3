/*
 * Handles a container event by inspecting the container and storing its runtime, and by
 * recomputing volume attachments when the container is new. It then starts background work that
 * inspects the container again up to three times and refreshes images. Each of these steps is
 * followed by a presentation refresh.
 */
package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.utils.getOrNullAndLogException
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class DockerRuntimesManagerClosure4x1(
  private val manager: DockerRuntimesManager,
  private val event: DockerEvent,
) : suspend () -> Unit {
  override suspend fun invoke() {
    val context = manager.context
    val containerId = event.elementId
    context.agent.findContainer(containerId).getOrNullAndLogException(DockerRuntimesManager.logger)?.let {
      manager.updateOrCreateContainerRuntime(it)
    }
    if (event is DockerEvent.Container.Create) {
      // A newly created container may mount existing volumes, so each volume's attachment list is
      // recomputed.
      manager.myVolumes.values.forEach { with(manager) { it.computeAttachedVolumes() } }
    }

    // Do not block the progress of collecting events
    manager.scope.launch {

      // Inspect the container several times, refreshing the presentation after each successful lookup
      async {
        // When a lookup returns null, nothing is updated and the next attempt starts without the
        // 500 ms delay.
        repeat(3) { attempt ->
          manager.context.agent.findContainer(event.elementId).getOrNullAndLogException(DockerRuntimesManager.logger)?.let {
            manager.updateOrCreateContainerRuntime(it, true)

            manager.refreshServerRuntimePresentation({ "($attempt) refresh while waiting for the correct container inspection" })

            delay(500)
          }
        }
      }

      // Runs at the same time as the inspection loop, as a sibling child of the launched
      // coroutine.
      async {
        manager.updateImages()
        manager.refreshServerRuntimePresentation({ "refresh after update images on docker event $event" })
      }
    }
  }
}
