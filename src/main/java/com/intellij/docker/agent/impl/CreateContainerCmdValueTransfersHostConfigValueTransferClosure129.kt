/*
 * Sets a HostConfig's cgroup parent through withCgroupParent, forwarding null as given, and
 * returns the resulting HostConfig.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure129 : (HostConfig, String?) -> HostConfig {
  override operator fun invoke(hostConfig: HostConfig, value: String?): HostConfig = hostConfig.withCgroupParent(value)
}
