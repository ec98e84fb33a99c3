/*
 * Reads the volumes-from entries for a new container by delegating to the config's
 * createCmdVolumesFrom method.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.VolumesFrom

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure28 : (DockerAgentContainerConfigImpl) -> Array<VolumesFrom> {

  override operator fun invoke(config: DockerAgentContainerConfigImpl): Array<VolumesFrom> = config.createCmdVolumesFrom()
}
