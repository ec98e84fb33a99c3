/*
 * Returns a HostConfig's cgroup parent string unchanged as a nullable value, so null passes
 * through.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure128 : (HostConfig) -> String? {
  override operator fun invoke(hostConfig: HostConfig): String? = hostConfig.cgroupParent
}
