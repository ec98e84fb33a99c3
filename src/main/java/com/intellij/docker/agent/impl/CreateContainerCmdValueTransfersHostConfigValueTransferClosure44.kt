/*
 * Reads the HostConfig's blkio device read bytes-per-second limits as a nullable list, passing on
 * whatever the getter gives, null included.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.BlkioRateDevice
import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure44 : (HostConfig) -> List<BlkioRateDevice>? {
  override fun invoke(hostConfig: HostConfig): List<BlkioRateDevice>? {
    return hostConfig.blkioDeviceReadBps
  }
}
