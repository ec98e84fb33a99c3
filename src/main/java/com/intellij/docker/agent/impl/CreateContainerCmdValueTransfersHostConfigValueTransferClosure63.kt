/*
 * Stores a nullable Long as the HostConfig's memory swappiness and returns the HostConfig that
 * withMemorySwappiness gives back.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure63: (HostConfig, Long?) -> HostConfig {
  override fun invoke(hostConfig: HostConfig, value: Long?): HostConfig = hostConfig.withMemorySwappiness(value)
}
