/*
 * Passes a nullable Long to withCpuQuota on the given HostConfig and returns that call's result.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure77 : (HostConfig, Long?) -> HostConfig {
  override fun invoke(p1: HostConfig, p2: Long?) = p1.withCpuQuota(p2)
}
