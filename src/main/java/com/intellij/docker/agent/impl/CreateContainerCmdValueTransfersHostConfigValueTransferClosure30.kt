/*
 * Reads the volumes-from array from a HostConfig as a function value, returning whatever the
 * getter holds, including null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.VolumesFrom

object CreateContainerCmdValueTransfersHostConfigValueTransferClosure30 : (HostConfig) -> Array<VolumesFrom>? {
  override fun invoke(hostConfig: HostConfig): Array<VolumesFrom>? {
    return hostConfig.volumesFrom
  }
}
