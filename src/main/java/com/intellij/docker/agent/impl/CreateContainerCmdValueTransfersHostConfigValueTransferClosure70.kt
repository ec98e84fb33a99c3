/*
 * Reads a HostConfig's CPU realtime period as a nullable Long, the same type Closure71 writes.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure70: (HostConfig) -> Long? {
  override fun invoke(hostConfig: HostConfig): Long? = hostConfig.getCpuRealtimePeriod()
}
