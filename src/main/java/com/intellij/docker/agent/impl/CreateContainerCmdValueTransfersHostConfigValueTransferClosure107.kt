/*
 * Writes a nullable Int into a HostConfig via withOomScoreAdj and returns the HostConfig that this
 * call yields.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure107 : (HostConfig, Int?) -> HostConfig {
  override fun invoke(hostConfig: HostConfig, value: Int?): HostConfig {
    return hostConfig.withOomScoreAdj(value)
  }
}
