package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.lastMessageTimestamp

internal class DockerAgentContainerImplRestartContainerClosure(
  private val container: DockerAgentContainerImpl,
) : ApiTask.Computation<Unit> {
  override suspend fun run() {
    val containerId = container.containerId
    // Records the last log timestamp before the restart, so it marks where the previous run's
    // output ends.
    DockerAgentContainerImpl.ourContainerLastMessageTimestampMap[containerId] =
      container.client.lastMessageTimestamp(containerId)
    container.client.restartContainerCmd(containerId).execOnIO()
  }
}
