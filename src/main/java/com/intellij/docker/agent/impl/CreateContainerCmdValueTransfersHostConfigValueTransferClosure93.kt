/*
 * Hands a nullable memory-swap Long to HostConfig.withMemorySwap and returns the HostConfig that
 * call yields.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure93 : (HostConfig, Long?) -> HostConfig {
  override fun invoke(p1: HostConfig, p2: Long?): HostConfig {
    return p1.withMemorySwap(p2)
  }
}
