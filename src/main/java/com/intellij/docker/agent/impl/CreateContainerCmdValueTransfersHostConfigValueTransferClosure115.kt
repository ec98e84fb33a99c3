/*
 * Sets a HostConfig's restart policy from a nullable RestartPolicy via withRestartPolicy and
 * returns the HostConfig that this call yields back.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.RestartPolicy

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure115 : (HostConfig, RestartPolicy?) -> HostConfig {
  override fun invoke(hostConfig: HostConfig, value: RestartPolicy?): HostConfig {
    return hostConfig.withRestartPolicy(value)
  }
}
