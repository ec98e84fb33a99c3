/*
 * Reads the HostConfig's storage options as a nullable string map, passing the getter's result on.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure50 : (HostConfig) -> Map<String, String>? {
  override fun invoke(hostConfig: HostConfig): Map<String, String>? {
    return hostConfig.storageOpt
  }
}
