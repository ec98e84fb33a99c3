/*
 * Writes the given list, null included, into the HostConfig's blkio device write bytes-per-second
 * limits, discarding the setter's result.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.BlkioRateDevice
import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure41 : (HostConfig, List<BlkioRateDevice>?) -> Unit {
  override fun invoke(hostConfig: HostConfig, value: List<BlkioRateDevice>?) {
    hostConfig.withBlkioDeviceWriteBps(value)
  }
}
