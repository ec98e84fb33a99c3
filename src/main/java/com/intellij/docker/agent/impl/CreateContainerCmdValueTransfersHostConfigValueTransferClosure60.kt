/*
 * Reads a HostConfig's block-IO weight as a nullable Int, the same type Closure61 writes back.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure60: (HostConfig) -> Int? {
  override fun invoke(hostConfig: HostConfig): Int? = hostConfig.getBlkioWeight()
}
