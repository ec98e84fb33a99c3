/*
 * Spreads a Capability array into HostConfig.withCapDrop as varargs and returns Unit, discarding
 * the value that call returns.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.Capability
import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure11 : (HostConfig, Array<Capability>) -> Unit {
  override fun invoke(hostConfig: HostConfig, capabilities: Array<Capability>) {
    hostConfig.withCapDrop(*capabilities)
  }
}
