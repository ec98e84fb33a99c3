/*
 * Returns a HostConfig's maximum IOPS unchanged as a nullable Long, so null passes straight
 * through.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure120 : (HostConfig) -> Long? {
  override operator fun invoke(hostConfig: HostConfig): Long? = hostConfig.ioMaximumIOps
}
