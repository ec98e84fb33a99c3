/*
 * Writes a volumes-from array into a HostConfig; unlike the matching getter's nullable result,
 * this parameter is non-null because the spread operator hands each element to withVolumesFrom.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.VolumesFrom

object CreateContainerCmdValueTransfersHostConfigValueTransferClosure31 : (HostConfig, Array<VolumesFrom>) -> Unit {
  override fun invoke(hostConfig: HostConfig, volumesFrom: Array<VolumesFrom>) {
    hostConfig.withVolumesFrom(*volumesFrom)
  }
}
