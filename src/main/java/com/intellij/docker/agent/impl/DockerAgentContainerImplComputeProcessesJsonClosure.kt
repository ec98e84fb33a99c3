/*
 * Runs a top command for this container off the caller's thread and returns the response's raw
 * values as pretty-printed JSON text.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentContainerImplComputeProcessesJsonClosure(private val container: DockerAgentContainerImpl) : ApiTask.Computation<String> {
  override suspend fun run(): String {
    val topCommand = container.client.topContainerCmd(container.containerId)
    val response = topCommand.execOnIO()
    return container.objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(response.rawValues)
  }
}
