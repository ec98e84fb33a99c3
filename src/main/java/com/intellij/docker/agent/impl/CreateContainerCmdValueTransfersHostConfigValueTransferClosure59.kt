/*
 * Stores a nullable Long as the HostConfig's maximum IO operations value and returns the
 * HostConfig that withIoMaximumIOps gives back.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure59: (HostConfig, Long?) -> HostConfig {
  override fun invoke(hostConfig: HostConfig, value: Long?): HostConfig = hostConfig.withIoMaximumIOps(value)
}
