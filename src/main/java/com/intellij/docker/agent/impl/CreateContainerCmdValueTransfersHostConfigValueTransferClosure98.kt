/*
 * Returns the HostConfig's networkMode string or null, the same type that withNetworkMode accepts.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersHostConfigValueTransferClosure98 : (HostConfig) -> String? {
  override fun invoke(p1: HostConfig): String? {
    return p1.networkMode
  }
}
