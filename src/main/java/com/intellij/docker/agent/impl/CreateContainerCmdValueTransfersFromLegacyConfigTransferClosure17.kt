package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

/**
 * Sets the network-disabled flag on a container-create command, passing null through to
 * withNetworkDisabled, and returns the command that call gives back.
 */
internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure17 : (CreateContainerCmd, Boolean?) -> CreateContainerCmd {
  override fun invoke(cmd: CreateContainerCmd, networkDisabled: Boolean?): CreateContainerCmd = cmd.withNetworkDisabled(networkDisabled)
}
