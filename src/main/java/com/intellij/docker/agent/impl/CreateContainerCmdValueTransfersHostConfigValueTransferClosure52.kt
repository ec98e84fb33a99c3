/*
 * Reads the HostConfig's tmpfs string map, nullable, passing on whatever the getter gives.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure52 : (HostConfig) -> Map<String, String>? {
  override fun invoke(hostConfig: HostConfig): Map<String, String>? {
    return hostConfig.tmpFs
  }
}
