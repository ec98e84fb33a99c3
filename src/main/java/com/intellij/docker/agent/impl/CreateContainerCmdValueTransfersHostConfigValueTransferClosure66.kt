/*
 * Reads a HostConfig's container ID file setting as a nullable String, the value Closure67 writes.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure66: (HostConfig) -> String? {
  override fun invoke(hostConfig: HostConfig): String? = hostConfig.getContainerIDFile()
}
