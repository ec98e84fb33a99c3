/*
 * Writes a port bindings array into a HostConfig; the array must be non-null because the spread
 * operator passes each element to withPortBindings.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.PortBinding

object CreateContainerCmdValueTransfersHostConfigValueTransferClosure37 : (HostConfig, Array<PortBinding>) -> Unit {
  override fun invoke(hostConfig: HostConfig, portBindings: Array<PortBinding>) {
    hostConfig.withPortBindings(*portBindings)
  }
}
