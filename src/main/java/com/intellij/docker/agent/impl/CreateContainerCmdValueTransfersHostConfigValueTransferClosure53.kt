/*
 * Writes the given tmpfs map, null included, into the HostConfig, discarding the setter's result.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure53 : (HostConfig, Map<String, String>?) -> Unit {
  override fun invoke(hostConfig: HostConfig, value: Map<String, String>?) {
    hostConfig.withTmpFs(value)
  }
}
