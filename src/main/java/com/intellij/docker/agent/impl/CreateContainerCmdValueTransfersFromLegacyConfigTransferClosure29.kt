/*
 * Applies volumes-from entries to a host configuration in place, spreading the array into varargs;
 * the setter's return value is discarded.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.VolumesFrom

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure29 : (HostConfig, Array<VolumesFrom>) -> Unit {

  override operator fun invoke(hostConfig: HostConfig, volumesFrom: Array<VolumesFrom>): Unit {
    hostConfig.withVolumesFrom(*volumesFrom)
  }

}
