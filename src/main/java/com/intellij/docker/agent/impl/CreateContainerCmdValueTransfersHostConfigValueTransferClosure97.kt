/*
 * Hands a nullable Long, null included, to HostConfig.withKernelMemory and returns the HostConfig
 * it yields.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure97 : (HostConfig, Long?) -> HostConfig {
  override fun invoke(p1: HostConfig, p2: Long?): HostConfig {
    return p1.withKernelMemory(p2)
  }
}
