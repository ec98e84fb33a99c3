/*
 * Wraps one Docker volume that is keyed and addressed by its name. Inspection and removal pass
 * volume.name to docker-java through execOnIO, and deletion runs inside context.promiseApiTask so
 * callers get a CompletableFuture.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.InspectVolumeResponse
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.util.execOnIO
import java.util.concurrent.CompletableFuture

internal class DockerAgentVolumeImpl(agentContext: DockerAgentContext, override val volume: InspectVolumeResponse) :
  DockerAgentApplicationBase(agentContext), DockerAgentVolume {

  override val uniqueName
    get() = "volume:" + volume.name

  override suspend fun callDockerJavaInspection(): Any = client.inspectVolumeCmd(volume.name).execOnIO()

  override val presentableName
    get() = volume.name.orEmpty()

  override fun deleteVolume(): CompletableFuture<Unit> {
    return context.promiseApiTask {
      client.removeVolumeCmd(volume.name).execOnIO()
    }
  }
}
