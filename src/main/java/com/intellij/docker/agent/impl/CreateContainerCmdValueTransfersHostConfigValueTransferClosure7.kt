/*
 * Sets a HostConfig's block-IO weight device list but discards the with-call's result, so only
 * changes made to the passed instance persist.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.BlkioWeightDevice
import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure7: (HostConfig, List<BlkioWeightDevice>?) -> Unit {
  override fun invoke(hostConfig: HostConfig, value: List<BlkioWeightDevice>?) {
    hostConfig.withBlkioWeightDevice(value)
  }
}
