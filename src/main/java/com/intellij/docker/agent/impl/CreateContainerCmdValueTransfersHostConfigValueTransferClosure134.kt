/*
 * Returns a HostConfig's shared memory size unchanged as a nullable Long, so null passes through.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure134 : (HostConfig) -> Long? {
  override operator fun invoke(hostConfig: HostConfig): Long? = hostConfig.shmSize
}
