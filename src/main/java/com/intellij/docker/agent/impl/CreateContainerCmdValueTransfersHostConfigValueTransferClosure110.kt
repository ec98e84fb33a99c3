/*
 * Reads a HostConfig's publishAllPorts flag and returns it as a nullable Boolean, with null passed
 * through unchanged.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure110 : (HostConfig) -> Boolean? {
  override fun invoke(hostConfig: HostConfig): Boolean? {
    return hostConfig.publishAllPorts
  }
}
