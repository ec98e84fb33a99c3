/*
 * Reads the volume-binding array from a container config and returns it as is, so it may be null;
 * the Closure26 object does the same read.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.settings.DockerVolumeBinding

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure2 : (DockerAgentContainerConfigImpl) -> Array<DockerVolumeBinding>? {
  override fun invoke(config: DockerAgentContainerConfigImpl): Array<DockerVolumeBinding>? = config.volumeBindings
}
