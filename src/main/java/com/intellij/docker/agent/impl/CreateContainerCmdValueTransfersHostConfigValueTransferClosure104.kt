/*
 * Reads a HostConfig's autoRemove flag and returns it as a nullable Boolean, passing null through
 * without any default.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure104 : (HostConfig) -> Boolean? {
  override fun invoke(hostConfig: HostConfig): Boolean? {
    return hostConfig.autoRemove
  }
}
