package com.intellij.docker.agent.impl

/**
 * Reads the network-disabled flag from a container config, where null is a separate value from
 * false.
 */
internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure16 : (DockerAgentContainerConfigImpl) -> Boolean? {
  override fun invoke(config: DockerAgentContainerConfigImpl): Boolean? = config.networkDisabled
}
