/*
 * Reads the list of mounts from a HostConfig as a single-argument function object; the returned
 * list may be null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.Mount

object CreateContainerCmdValueTransfersHostConfigValueTransferClosure4 : (HostConfig) -> List<Mount>? {
  override fun invoke(hostConfig: HostConfig): List<Mount>? {
    return hostConfig.mounts
  }
}
