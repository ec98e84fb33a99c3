/*
 * Passes a nullable LogConfig to withLogConfig on the given HostConfig and returns that call's
 * result as a HostConfig.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.LogConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure89 : (HostConfig, LogConfig?) -> HostConfig {
  override fun invoke(p1: HostConfig, p2: LogConfig?) = p1.withLogConfig(p2)
}
