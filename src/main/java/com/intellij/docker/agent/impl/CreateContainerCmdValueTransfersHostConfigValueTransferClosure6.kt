/*
 * Reads a HostConfig's block-IO weight device list without changing it, so a null list reaches the
 * caller as null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.BlkioWeightDevice
import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure6: (HostConfig) -> List<BlkioWeightDevice>? {
  override fun invoke(hostConfig: HostConfig): List<BlkioWeightDevice>? = hostConfig.getBlkioWeightDevice()
}
