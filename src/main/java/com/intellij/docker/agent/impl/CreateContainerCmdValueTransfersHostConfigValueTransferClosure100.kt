/*
 * Reads the nullable OOM-kill-disable flag from a host configuration, keeping null distinct from
 * false.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure100 : (HostConfig) -> Boolean? {

  override operator fun invoke(hostConfig: HostConfig): Boolean? = hostConfig.oomKillDisable
}
