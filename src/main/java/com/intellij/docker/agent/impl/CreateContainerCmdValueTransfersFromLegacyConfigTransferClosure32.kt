/*
 * Reads the container name from a container config; the value may be null.
 */
package com.intellij.docker.agent.impl

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure32 : (DockerAgentContainerConfigImpl) -> String? {

  override operator fun invoke(config: DockerAgentContainerConfigImpl): String? = config.containerName
}
