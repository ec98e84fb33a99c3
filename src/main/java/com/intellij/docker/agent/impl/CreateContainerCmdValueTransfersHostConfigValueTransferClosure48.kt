/*
 * Reads the HostConfig's device requests as a nullable list, passing on whatever the getter gives,
 * null included.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.DeviceRequest
import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure48 : (HostConfig) -> List<DeviceRequest>? {
  override fun invoke(hostConfig: HostConfig): List<DeviceRequest>? {
    return hostConfig.deviceRequests
  }
}
