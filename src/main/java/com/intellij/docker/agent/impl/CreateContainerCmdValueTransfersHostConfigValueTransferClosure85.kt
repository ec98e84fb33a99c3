/*
 * Passes a nullable String to withIpcMode on the given HostConfig and returns that call's result.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure85 : (HostConfig, String?) -> HostConfig {
  override fun invoke(p1: HostConfig, p2: String?) = p1.withIpcMode(p2)
}
