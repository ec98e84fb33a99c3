/*
 * Applies a nullable Boolean to a HostConfig through withReadonlyRootfs and returns the HostConfig
 * that this call yields.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure113 : (HostConfig, Boolean?) -> HostConfig {
  override fun invoke(hostConfig: HostConfig, value: Boolean?): HostConfig {
    return hostConfig.withReadonlyRootfs(value)
  }
}
