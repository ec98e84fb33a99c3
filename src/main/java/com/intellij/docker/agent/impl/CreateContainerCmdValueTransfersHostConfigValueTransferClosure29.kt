/*
 * Writes a nullable ulimits array into a HostConfig by passing the whole array to withUlimits as
 * one argument, without spreading.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.Ulimit

object CreateContainerCmdValueTransfersHostConfigValueTransferClosure29 : (HostConfig, Array<Ulimit>?) -> Unit {
  override fun invoke(hostConfig: HostConfig, ulimits: Array<Ulimit>?) {
    hostConfig.withUlimits(ulimits)
  }
}
