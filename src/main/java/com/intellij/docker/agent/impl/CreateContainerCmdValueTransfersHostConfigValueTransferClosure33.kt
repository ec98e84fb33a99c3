/*
 * Writes a nullable console size list of integers into a HostConfig through withConsoleSize,
 * passing it exactly as given.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

object CreateContainerCmdValueTransfersHostConfigValueTransferClosure33 : (HostConfig, List<Int>?) -> Unit {
  override fun invoke(hostConfig: HostConfig, consoleSize: List<Int>?) {
    hostConfig.withConsoleSize(consoleSize)
  }
}
