/*
 * Reads port bindings from a HostConfig by delegating to getPortBindingsArray on the
 * HostConfigValueTransfer given at construction; it is a class rather than an object because it
 * must hold that receiver.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.PortBinding

class CreateContainerCmdValueTransfersHostConfigValueTransferClosure36(private val receiver: CreateContainerCmdValueTransfers.HostConfigValueTransfer) : (HostConfig) -> Array<PortBinding>? {
  override fun invoke(hostConfig: HostConfig): Array<PortBinding>? {
    return receiver.getPortBindingsArray(hostConfig)
  }
}
