/*
 * Handles a network event by removing the entry keyed by its element id from the manager's
 * networks.
 */
package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent

internal class DockerRuntimesManagerClosure4x11(
  private val manager: DockerRuntimesManager,
  private val event: DockerEvent,
) : suspend () -> Unit {
  override suspend fun invoke() {
    manager.myNetworks.remove(event.elementId)
  }
}
