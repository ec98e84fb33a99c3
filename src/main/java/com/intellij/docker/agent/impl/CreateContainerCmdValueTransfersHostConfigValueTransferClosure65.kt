/*
 * Stores a nullable Long as the HostConfig's NanoCPUs value and returns the HostConfig from
 * withNanoCPUs.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure65: (HostConfig, Long?) -> HostConfig {
  override fun invoke(hostConfig: HostConfig, value: Long?): HostConfig = hostConfig.withNanoCPUs(value)
}
