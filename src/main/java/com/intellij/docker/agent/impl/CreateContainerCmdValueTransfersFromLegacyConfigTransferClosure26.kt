/*
 * Reads the volume-binding array from a container config and returns it as is, so it may be null;
 * this is the same read the Closure2 object performs.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.settings.DockerVolumeBinding

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure26 : (DockerAgentContainerConfigImpl) -> Array<DockerVolumeBinding>? {
  override fun invoke(config: DockerAgentContainerConfigImpl): Array<DockerVolumeBinding>? = config.volumeBindings
}
