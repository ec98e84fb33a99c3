/*
 * Passes a nullable network-mode string to HostConfig.withNetworkMode and returns the HostConfig
 * that call yields.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure99 : (HostConfig, String?) -> HostConfig {
  override fun invoke(p1: HostConfig, p2: String?): HostConfig {
    return p1.withNetworkMode(p2)
  }
}
