/*
 * Stores a nullable Int as the HostConfig's CPU shares and returns the HostConfig from
 * withCpuShares.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure75: (HostConfig, Int?) -> HostConfig {
  override fun invoke(hostConfig: HostConfig, value: Int?): HostConfig = hostConfig.withCpuShares(value)
}
