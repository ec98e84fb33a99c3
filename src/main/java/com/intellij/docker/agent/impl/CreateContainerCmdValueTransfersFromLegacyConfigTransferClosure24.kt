/*
 * Reads the publish-all-ports flag from a container config, where null is a separate value from
 * false.
 */
package com.intellij.docker.agent.impl

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure24 : (DockerAgentContainerConfigImpl) -> Boolean? {
  override fun invoke(it: DockerAgentContainerConfigImpl): Boolean? = it.publishAllPorts
}
