/*
 * Builds the array of port bindings from a container config through createCmdPortBindingsArray,
 * and its declared type is never null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.PortBinding

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure20 : (DockerAgentContainerConfigImpl) -> Array<PortBinding> {
  override fun invoke(config: DockerAgentContainerConfigImpl): Array<PortBinding> = config.createCmdPortBindingsArray()
}
