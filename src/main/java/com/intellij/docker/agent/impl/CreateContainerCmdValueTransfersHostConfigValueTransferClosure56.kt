/*
 * Reads the HostConfig's maximum IO bandwidth as a nullable Long, passing the getter's result on.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure56 : (HostConfig) -> Long? {
  override fun invoke(hostConfig: HostConfig): Long? {
    return hostConfig.ioMaximumBandwidth
  }
}
