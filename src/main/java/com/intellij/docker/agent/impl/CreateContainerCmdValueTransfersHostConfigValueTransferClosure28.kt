/*
 * Reads the ulimits array from a HostConfig as a single-argument function object; the returned
 * array may be null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.Ulimit

object CreateContainerCmdValueTransfersHostConfigValueTransferClosure28 : (HostConfig) -> Array<Ulimit>? {
  override fun invoke(hostConfig: HostConfig): Array<Ulimit>? {
    return hostConfig.ulimits
  }
}
