/*
 * API task that removes one volume by its name through execOnIO, yielding a Void result.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.util.execOnIO

internal class DockerAgentImplRemoveVolumeClosure(private val agent: DockerAgentImpl, private val volumeName: String) : ApiTask.Computation<Void> {
  override suspend fun run() = agent.dockerClient.removeVolumeCmd(volumeName).execOnIO()
}
