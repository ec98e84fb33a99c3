/*
 * Applies a nullable Boolean to a HostConfig through withPrivileged and returns the HostConfig
 * that this call yields.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure109 : (HostConfig, Boolean?) -> HostConfig {
  override fun invoke(hostConfig: HostConfig, value: Boolean?): HostConfig {
    return hostConfig.withPrivileged(value)
  }
}
