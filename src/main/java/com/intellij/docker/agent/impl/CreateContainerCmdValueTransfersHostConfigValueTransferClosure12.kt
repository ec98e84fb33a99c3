/*
 * Returns the device array read from a HostConfig unchanged; the nullable result type lets an
 * absent value pass through.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.Device
import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure12 : (HostConfig) -> Array<Device>? {
  override operator fun invoke(hostConfig: HostConfig): Array<Device>? = hostConfig.devices
}
