/*
 * Reads a HostConfig's CPU shares as a nullable Int, the same type Closure75 takes as input.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure74: (HostConfig) -> Int? {
  override fun invoke(hostConfig: HostConfig): Int? = hostConfig.getCpuShares()
}
