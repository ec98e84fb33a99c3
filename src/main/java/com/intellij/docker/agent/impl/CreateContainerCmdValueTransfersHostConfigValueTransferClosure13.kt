/*
 * Spreads the given non-null Device array into the vararg withDevices call on a HostConfig; that
 * call's return value is discarded, so invoke yields Unit.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.Device
import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure13 : (HostConfig, Array<Device>) -> Unit {
  override operator fun invoke(hostConfig: HostConfig, value: Array<Device>) {
    hostConfig.withDevices(*value)
  }
}
