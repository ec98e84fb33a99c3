package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

/**
 * Sets a network mode that may be null on a HostConfig through withNetworkMode, and ignores the
 * value that call returns.
 */
internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure19 : (HostConfig, String?) -> Unit {
  override fun invoke(hostConfig: HostConfig, networkMode: String?) {
    hostConfig.withNetworkMode(networkMode)
  }
}
