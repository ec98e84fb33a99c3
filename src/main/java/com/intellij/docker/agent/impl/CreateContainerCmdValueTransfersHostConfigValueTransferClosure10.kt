/*
 * Reads the capabilities to drop from a host configuration as a nullable array, returned
 * unchanged.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.Capability
import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure10 : (HostConfig) -> Array<Capability>? {

  override operator fun invoke(hostConfig: HostConfig): Array<Capability>? = hostConfig.capDrop
}
