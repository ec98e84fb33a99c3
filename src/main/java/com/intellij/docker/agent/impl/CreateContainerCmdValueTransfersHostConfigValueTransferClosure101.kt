/*
 * Writes a nullable Boolean into a HostConfig's OOM-kill-disable setting and returns the
 * HostConfig that withOomKillDisable yields.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure101 : (HostConfig, Boolean?) -> HostConfig {
  override fun invoke(hostConfig: HostConfig, value: Boolean?): HostConfig {
    return hostConfig.withOomKillDisable(value)
  }
}
