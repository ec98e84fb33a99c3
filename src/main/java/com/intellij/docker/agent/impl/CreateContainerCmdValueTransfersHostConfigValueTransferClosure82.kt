/*
 * Reads diskQuota from a given HostConfig and returns it as a nullable Long.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure82 : (HostConfig) -> Long? {
  override fun invoke(p1: HostConfig) = p1.diskQuota
}
