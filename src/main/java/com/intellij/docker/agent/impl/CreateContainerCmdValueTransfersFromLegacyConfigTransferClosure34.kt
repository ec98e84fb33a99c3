/*
 * Reads the nullable stdin-once flag from a container config, keeping null distinct from false.
 */
package com.intellij.docker.agent.impl

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure34 : (DockerAgentContainerConfigImpl) -> Boolean? {

  override operator fun invoke(config: DockerAgentContainerConfigImpl): Boolean? = config.stdinOnce
}
