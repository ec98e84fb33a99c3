/*
 * Reads the RestartPolicy held by a HostConfig and returns whatever the restartPolicy property
 * gives, including null when none is held.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.RestartPolicy

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure114 : (HostConfig) -> RestartPolicy? {
  override fun invoke(hostConfig: HostConfig): RestartPolicy? {
    return hostConfig.restartPolicy
  }
}
