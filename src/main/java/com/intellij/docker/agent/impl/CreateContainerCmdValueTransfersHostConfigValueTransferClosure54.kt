/*
 * Reads the HostConfig's sysctls string map, nullable, passing on whatever the getter gives.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure54 : (HostConfig) -> Map<String, String>? {
  override fun invoke(hostConfig: HostConfig): Map<String, String>? {
    return hostConfig.sysctls
  }
}
