/*
 * Reads cpuQuota from a given HostConfig and returns it as a nullable Long.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure76 : (HostConfig) -> Long? {
  override fun invoke(p1: HostConfig) = p1.cpuQuota
}
