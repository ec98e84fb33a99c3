/*
 * Sets a HostConfig's volume driver through withVolumeDriver, forwarding null as given, and
 * returns the resulting HostConfig.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure133 : (HostConfig, String?) -> HostConfig {
  override operator fun invoke(hostConfig: HostConfig, value: String?): HostConfig = hostConfig.withVolumeDriver(value)
}
