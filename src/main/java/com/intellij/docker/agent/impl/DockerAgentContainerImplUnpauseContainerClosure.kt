/*
 * Packages an unpause request for one container as an ApiTask computation whose run yields no
 * value.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

/**
 * Computation that resumes a paused Docker container.
 */
internal class DockerAgentContainerImplUnpauseContainerClosure(private val container: DockerAgentContainerImpl) : ApiTask.Computation<Unit> {
  override suspend fun run() {
    // The command targets the wrapped container's own client and id; any exception from execOnIO
    // escapes run unchanged.
    container.client.unpauseContainerCmd(container.containerId).execOnIO()
  }
}
