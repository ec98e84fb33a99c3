/*
 * Reads the host configuration from a create-container command as a docker-java HostConfig,
 * passing on null when the command holds none.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.HostConfig

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure57 : (CreateContainerCmd) -> HostConfig? {
  override fun invoke(cmd: CreateContainerCmd): HostConfig? {
    return cmd.hostConfig
  }
}
