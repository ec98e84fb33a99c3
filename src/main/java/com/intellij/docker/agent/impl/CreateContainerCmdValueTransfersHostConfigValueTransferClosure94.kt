/*
 * Returns the HostConfig's nullable memoryReservation, the same Long type that
 * withMemoryReservation takes as input.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure94 : (HostConfig) -> Long? {
  override fun invoke(p1: HostConfig): Long? {
    return p1.memoryReservation
  }
}
