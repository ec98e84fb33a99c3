/*
 * Sets a publish-all-ports flag that may be null on a HostConfig through withPublishAllPorts, and
 * ignores the value that call returns.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure25 : (HostConfig, Boolean?) -> Unit {
  override fun invoke(hostConfig: HostConfig, publishAllPorts: Boolean?) {
    hostConfig.withPublishAllPorts(publishAllPorts)
  }
}
