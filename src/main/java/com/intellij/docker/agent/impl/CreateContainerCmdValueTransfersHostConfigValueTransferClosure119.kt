/*
 * Writes the given nullable Long into a HostConfig as its CPU percent via withCpuPercent and
 * returns the resulting HostConfig.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure119 : (HostConfig, Long?) -> HostConfig {
  override operator fun invoke(hostConfig: HostConfig, value: Long?): HostConfig = hostConfig.withCpuPercent(value)
}
