/*
 * Reads a HostConfig's oomScoreAdj as a nullable Int and returns it unchanged, with null passed
 * through as is.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure106 : (HostConfig) -> Int? {
  override fun invoke(hostConfig: HostConfig): Int? {
    return hostConfig.oomScoreAdj
  }
}
