/*
 * Reads the extra-hosts array from a container config and returns it as is, so the result may be
 * null.
 */
package com.intellij.docker.agent.impl

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure12 : (DockerAgentContainerConfigImpl) -> Array<String>? {
  override fun invoke(config: DockerAgentContainerConfigImpl): Array<String>? = config.extraHosts
}
