/*
 * Adds extra host entries to a HostConfig by spreading the array into withExtraHosts, and ignores
 * the value that call returns.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure13 : (HostConfig, Array<String>) -> Unit {
  override fun invoke(hostConfig: HostConfig, extraHosts: Array<String>) {
    hostConfig.withExtraHosts(*extraHosts)
  }
}
