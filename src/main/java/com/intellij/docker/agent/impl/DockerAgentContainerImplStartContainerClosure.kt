/*
 * Starts the container through its client, first storing the container's last log message
 * timestamp in the shared map keyed by container id.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.lastMessageTimestamp

internal class DockerAgentContainerImplStartContainerClosure(
  private val container: DockerAgentContainerImpl,
) : ApiTask.Computation<Unit> {
  override suspend fun run() {
    val containerId = container.containerId

    // Read before the start call, so the stored value predates the new run's output.
    DockerAgentContainerImpl.ourContainerLastMessageTimestampMap[containerId] =
      container.client.lastMessageTimestamp(containerId)
    container.client.startContainerCmd(containerId).execOnIO()
  }
}
