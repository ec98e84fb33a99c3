/*
 * Reads a HostConfig's init flag as a nullable Boolean and returns it as is, so null stays null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure102 : (HostConfig) -> Boolean? {
  override fun invoke(hostConfig: HostConfig): Boolean? {
    return hostConfig.init
  }
}
