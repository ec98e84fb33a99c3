/*
 * Passes a nullable Long to withDiskQuota on the given HostConfig and returns that call's result.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure83 : (HostConfig, Long?) -> HostConfig {
  override fun invoke(p1: HostConfig, p2: Long?) = p1.withDiskQuota(p2)
}
