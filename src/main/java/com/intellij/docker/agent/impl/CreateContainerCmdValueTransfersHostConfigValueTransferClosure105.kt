/*
 * Passes a nullable Boolean to withAutoRemove on the given HostConfig and returns the HostConfig
 * that call yields.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure105 : (HostConfig, Boolean?) -> HostConfig {
  override fun invoke(hostConfig: HostConfig, value: Boolean?): HostConfig {
    return hostConfig.withAutoRemove(value)
  }
}
