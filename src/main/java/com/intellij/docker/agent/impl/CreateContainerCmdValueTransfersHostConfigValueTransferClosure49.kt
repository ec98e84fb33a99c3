/*
 * Writes the given device request list, null included, into the HostConfig, discarding the
 * setter's result so the call yields Unit.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.DeviceRequest
import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure49 : (HostConfig, List<DeviceRequest>?) -> Unit {
  override fun invoke(hostConfig: HostConfig, value: List<DeviceRequest>?) {
    hostConfig.withDeviceRequests(value)
  }
}
