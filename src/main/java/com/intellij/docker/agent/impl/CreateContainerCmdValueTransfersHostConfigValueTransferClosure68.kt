/*
 * Reads a HostConfig's CPU period as a nullable Long, the same type Closure69 takes as input.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure68: (HostConfig) -> Long? {
  override fun invoke(hostConfig: HostConfig): Long? = hostConfig.getCpuPeriod()
}
