/*
 * Writes a links array into a HostConfig; the spread operator hands each element to withLinks, so
 * the array parameter must be non-null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.Link

object CreateContainerCmdValueTransfersHostConfigValueTransferClosure27 : (HostConfig, Array<Link>) -> Unit {
  override fun invoke(hostConfig: HostConfig, links: Array<Link>) {
    hostConfig.withLinks(*links)
  }
}
