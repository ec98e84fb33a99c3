/*
 * Reads the nullable user value from a container config.
 */
package com.intellij.docker.agent.impl

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure4 : (DockerAgentContainerConfigImpl) -> String? {

  override operator fun invoke(config: DockerAgentContainerConfigImpl): String? = config.user
}
