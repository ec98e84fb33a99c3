package com.intellij.docker.agent.impl

/**
 * Reads the network mode from a container config and returns it as is, so it may be null.
 */
internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure18 : (DockerAgentContainerConfigImpl) -> String? {
  override fun invoke(config: DockerAgentContainerConfigImpl): String? = config.networkMode
}
