package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentPathMapper

internal fun DockerAgentContainerConfigImpl.toCmdConfig(pathMapper: DockerAgentPathMapper = { it }): CreateContainerCmdConfig {
  // The legacy config's own command config is filled in place and returned, so the result is the
  // same object, not a copy.
  val cmd = this.containerCmdConfig as CreateContainerCmdConfig
  CreateContainerCmdValueTransfers.FromLegacyConfigTransfer(pathMapper).transferFromTo(this, cmd)
  return cmd
}
