/*
 * Applies a nullable Boolean to a HostConfig through withPublishAllPorts and returns the
 * HostConfig that this call yields.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure111 : (HostConfig, Boolean?) -> HostConfig {
  override fun invoke(hostConfig: HostConfig, value: Boolean?): HostConfig {
    return hostConfig.withPublishAllPorts(value)
  }
}
