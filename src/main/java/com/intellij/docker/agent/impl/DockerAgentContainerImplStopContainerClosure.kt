/*
 * Packages a stop request for one container as an ApiTask computation; run returns no value, so
 * callers only learn whether it completed.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

/**
 * Computation that stops a Docker container.
 */
internal class DockerAgentContainerImplStopContainerClosure(private val container: DockerAgentContainerImpl) : ApiTask.Computation<Unit> {
  override suspend fun run() {
    // Nothing here catches exceptions, so any failure from execOnIO propagates to the caller of
    // run.
    container.client.stopContainerCmd(container.containerId).execOnIO()
  }
}
