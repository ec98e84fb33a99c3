/*
 * Re-keys a tracked container runtime after an update event. It is moved from its old id to the
 * event's element id, given the new agent container, and its updating mark is cleared.
 */
package com.intellij.docker

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.runtimes.DockerApplicationRuntime

internal class DockerRuntimesManagerClosure4x3(private val e: DockerEvent,
                                               private val manager: DockerRuntimesManager) : suspend () -> Unit {
  override suspend fun invoke() {
    val updatedContainerEvent = e as DockerEvent.Container.Updated
    val newAgentContainer: DockerAgentContainer = updatedContainerEvent.newContainer
    // With no runtime under the old id, the method returns early and the updating mark is left
    // set.
    val existingContainer: DockerApplicationRuntime = manager.myContainers.removeWithoutDisposing(updatedContainerEvent.oldContainerId)
                                                      ?: return
    manager.myContainers[updatedContainerEvent.elementId] = existingContainer.also { it.setAgentApplication(newAgentContainer, true) }
    manager.myUpdatingContainers.remove(updatedContainerEvent.elementId)
  }
}
