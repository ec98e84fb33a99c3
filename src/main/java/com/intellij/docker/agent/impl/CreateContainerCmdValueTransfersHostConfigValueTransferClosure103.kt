/*
 * Applies a nullable Boolean to a HostConfig through withInit and returns the HostConfig that this
 * call yields.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure103 : (HostConfig, Boolean?) -> HostConfig {
  override fun invoke(hostConfig: HostConfig, value: Boolean?): HostConfig {
    return hostConfig.withInit(value)
  }
}
