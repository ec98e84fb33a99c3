/*
 * Builds the array of links for a container-create command by calling createCmdLinks on the
 * config, and its declared type is never null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.Link

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure14 : (DockerAgentContainerConfigImpl) -> Array<Link> {
  override fun invoke(config: DockerAgentContainerConfigImpl): Array<Link> = config.createCmdLinks()
}
