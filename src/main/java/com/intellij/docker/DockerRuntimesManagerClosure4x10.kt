/*
 * Handles a network event by inspecting the network with the event's element id and updating or
 * creating its runtime. When the lookup yields null, the runtimes stay unchanged.
 */
package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.utils.getOrNullAndLogException

internal class DockerRuntimesManagerClosure4x10(
  private val manager: DockerRuntimesManager,
  private val event: DockerEvent,
) : suspend () -> Unit {
  override suspend fun invoke() {
    manager.context.agent.findNetwork(event.elementId).getOrNullAndLogException(DockerRuntimesManager.logger)?.let {
      manager.updateOrCreateNetworkRuntime(it)
    }
  }
}
