/*
 * Sets a HostConfig's cgroup namespace mode through withCgroupnsMode, forwarding null as given,
 * and returns the resulting HostConfig.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure131 : (HostConfig, String?) -> HostConfig {
  override operator fun invoke(hostConfig: HostConfig, value: String?): HostConfig = hostConfig.withCgroupnsMode(value)
}
