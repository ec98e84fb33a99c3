/*
 * Reads the links array from a HostConfig as a single-argument function object; the returned array
 * may be null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.Link

object CreateContainerCmdValueTransfersHostConfigValueTransferClosure26 : (HostConfig) -> Array<Link>? {
  override fun invoke(hostConfig: HostConfig): Array<Link>? {
    return hostConfig.links
  }
}
