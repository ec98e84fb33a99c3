/*
 * Writes the given maximum IO bandwidth, null included, and, unlike the list and map setters,
 * returns the setter's HostConfig.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure57 : (HostConfig, Long?) -> HostConfig {
  override fun invoke(hostConfig: HostConfig, value: Long?): HostConfig {
    return hostConfig.withIoMaximumBandwidth(value)
  }
}
