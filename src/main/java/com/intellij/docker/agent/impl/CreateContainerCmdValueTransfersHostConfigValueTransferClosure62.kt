/*
 * Reads a HostConfig's memory swappiness as a nullable Long, the same type Closure63 takes as
 * input.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure62: (HostConfig) -> Long? {
  override fun invoke(hostConfig: HostConfig): Long? = hostConfig.getMemorySwappiness()
}
