/*
 * Reads a HostConfig's cpuPercent as a nullable Long and returns it unchanged, with null passed
 * through.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure118 : (HostConfig) -> Long? {
  override fun invoke(hostConfig: HostConfig): Long? {
    return hostConfig.cpuPercent
  }
}
