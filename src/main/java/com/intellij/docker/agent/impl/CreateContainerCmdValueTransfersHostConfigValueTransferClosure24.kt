/*
 * Reads the group-add string list from a HostConfig as a function value; the returned list may be
 * null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

object CreateContainerCmdValueTransfersHostConfigValueTransferClosure24 : (HostConfig) -> List<String>? {
  override fun invoke(hostConfig: HostConfig): List<String>? {
    return hostConfig.groupAdd
  }
}
