/*
 * Reads a HostConfig's NanoCPUs value as a nullable Long, the same type Closure65 takes for
 * writing.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure64: (HostConfig) -> Long? {
  override fun invoke(hostConfig: HostConfig): Long? = hostConfig.getNanoCPUs()
}
