/*
 * Sets a HostConfig's Isolation through withIsolation, forwarding null as given, and returns
 * whatever HostConfig that builder-style call hands back.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.Isolation

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure127 : (HostConfig, Isolation?) -> HostConfig {
  override operator fun invoke(hostConfig: HostConfig, value: Isolation?): HostConfig = hostConfig.withIsolation(value)
}
