/*
 * Sets the nullable args-escaped flag on a container-creation command, so null is forwarded as is
 * and the setter's result returned.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure43 : (CreateContainerCmd, Boolean?) -> CreateContainerCmd {
  override operator fun invoke(cmd: CreateContainerCmd, value: Boolean?): CreateContainerCmd = cmd.withArgsEscaped(value)
}
