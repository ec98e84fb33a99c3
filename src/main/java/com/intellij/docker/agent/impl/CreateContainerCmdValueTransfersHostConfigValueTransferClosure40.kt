/*
 * Reads the blkioDeviceWriteBps list of BlkioRateDevice entries from a HostConfig as a function
 * value; the returned list may be null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.BlkioRateDevice
import com.github.dockerjava.api.model.HostConfig

object CreateContainerCmdValueTransfersHostConfigValueTransferClosure40: (HostConfig) -> List<BlkioRateDevice>? {
  override fun invoke(hostConfig: HostConfig): List<BlkioRateDevice>? {
    return hostConfig.blkioDeviceWriteBps
  }
}
