/*
 * Passes a nullable String to withCpusetCpus on the given HostConfig and returns that call's
 * result.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure79 : (HostConfig, String?) -> HostConfig {
  override fun invoke(p1: HostConfig, p2: String?) = p1.withCpusetCpus(p2)
}
