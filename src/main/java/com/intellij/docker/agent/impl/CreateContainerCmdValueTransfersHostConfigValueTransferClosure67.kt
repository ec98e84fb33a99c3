/*
 * Stores a nullable String as the HostConfig's container ID file setting and returns the
 * HostConfig from withContainerIDFile.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure67: (HostConfig, String?) -> HostConfig {
  override fun invoke(hostConfig: HostConfig, value: String?): HostConfig = hostConfig.withContainerIDFile(value)
}
