/*
 * Passes a nullable Long to withMemoryReservation on the given HostConfig and returns that call's
 * result.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure95 : (HostConfig, Long?) -> HostConfig {
  override fun invoke(p1: HostConfig, p2: Long?): HostConfig {
    return p1.withMemoryReservation(p2)
  }
}
