/*
 * Applies a nullable Long to a HostConfig through withCpuCount and returns the HostConfig that
 * this call yields.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure117 : (HostConfig, Long?) -> HostConfig {
  override fun invoke(hostConfig: HostConfig, value: Long?): HostConfig {
    return hostConfig.withCpuCount(value)
  }
}
