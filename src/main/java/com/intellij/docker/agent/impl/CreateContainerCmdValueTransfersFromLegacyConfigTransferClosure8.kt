/*
 * Reads the nullable entrypoint array from a container config, returning the array as stored.
 */
package com.intellij.docker.agent.impl

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure8 : (DockerAgentContainerConfigImpl) -> Array<String>? {

  override operator fun invoke(config: DockerAgentContainerConfigImpl): Array<String>? = config.entrypoint
}
