/*
 * Reads a HostConfig's cpuCount as a nullable Long and returns it unchanged, with null passed
 * through.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure116 : (HostConfig) -> Long? {
  override fun invoke(hostConfig: HostConfig): Long? {
    return hostConfig.cpuCount
  }
}
