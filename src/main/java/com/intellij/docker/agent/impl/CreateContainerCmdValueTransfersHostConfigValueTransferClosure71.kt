/*
 * Stores a nullable Long as the HostConfig's CPU realtime period and returns the HostConfig that
 * withCpuRealtimePeriod gives back.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure71: (HostConfig, Long?) -> HostConfig {
  override fun invoke(hostConfig: HostConfig, value: Long?): HostConfig = hostConfig.withCpuRealtimePeriod(value)
}
