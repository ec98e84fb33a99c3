/*
 * Sets the nullable network-disabled flag on a container-creation command, so null is forwarded as
 * is and the setter's result returned.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure33 : (CreateContainerCmd, Boolean?) -> CreateContainerCmd {
  override operator fun invoke(cmd: CreateContainerCmd, value: Boolean?): CreateContainerCmd = cmd.withNetworkDisabled(value)
}
