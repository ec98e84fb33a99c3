package com.intellij.docker.agent.impl

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.model.Container
import com.intellij.docker.agent.util.execOnIO
import com.intellij.docker.agent.util.toContainerCmdConfig

/**
 * Inspects one container and pairs its create-command form with its runtime state and the raw
 * inspection response.
 */
suspend fun DockerClient.inspectContainer(container: Container): DockerAgentContainerInfo {
  val inspectResponse = inspectContainerCmd(container.id).execOnIO()
  val inspection = inspectResponse!!.toContainerCmdConfig()
  return DockerAgentContainerInfo(inspection, inspectResponse.state, inspectResponse)
}
