/*
 * Spreads a non-null Capability array into the vararg withCapAdd call on the given HostConfig, and
 * returns Unit to the caller.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.Capability
import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure9 : (HostConfig, Array<Capability>) -> Unit {
  override fun invoke(p1: HostConfig, p2: Array<Capability>) {
    p1.withCapAdd(*p2)
  }
}
