/*
 * Reads the nullable command array from a container config, returning the array as stored.
 */
package com.intellij.docker.agent.impl

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure6 : (DockerAgentContainerConfigImpl) -> Array<String>? {

  override operator fun invoke(config: DockerAgentContainerConfigImpl): Array<String>? = config.command
}
