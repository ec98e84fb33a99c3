/*
 * Returns the HostConfig's nullable kernelMemory, the same Long type that withKernelMemory takes
 * as input.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure96 : (HostConfig) -> Long? {
  override fun invoke(p1: HostConfig): Long? {
    return p1.kernelMemory
  }
}
