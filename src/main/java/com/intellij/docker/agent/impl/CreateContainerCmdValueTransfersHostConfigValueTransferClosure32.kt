/*
 * Reads the console size list of integers from a HostConfig; the returned list may be null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

object CreateContainerCmdValueTransfersHostConfigValueTransferClosure32 : (HostConfig) -> List<Int>? {
  override fun invoke(hostConfig: HostConfig): List<Int>? {
    return hostConfig.consoleSize
  }
}
