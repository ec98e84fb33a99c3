/*
 * Reads the capAdd array of Capability values from a given HostConfig; the declared type lets it
 * be null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.Capability
import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure8 : (HostConfig) -> Array<Capability>? {
  override fun invoke(p1: HostConfig) = p1.capAdd
}
