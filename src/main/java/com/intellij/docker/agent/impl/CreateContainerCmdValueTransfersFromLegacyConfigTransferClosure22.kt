/*
 * Builds the array of exposed ports from a container config through createCmdExposedPorts, and its
 * declared type is never null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.ExposedPort

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure22 : (DockerAgentContainerConfigImpl) -> Array<ExposedPort> {
  override fun invoke(config: DockerAgentContainerConfigImpl): Array<ExposedPort> = config.createCmdExposedPorts()
}
