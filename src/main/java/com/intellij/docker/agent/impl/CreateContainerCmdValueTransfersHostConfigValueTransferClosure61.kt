/*
 * Stores a nullable Int as the HostConfig's block-IO weight and returns the HostConfig from
 * withBlkioWeight.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure61: (HostConfig, Int?) -> HostConfig {
  override fun invoke(hostConfig: HostConfig, value: Int?): HostConfig = hostConfig.withBlkioWeight(value)
}
