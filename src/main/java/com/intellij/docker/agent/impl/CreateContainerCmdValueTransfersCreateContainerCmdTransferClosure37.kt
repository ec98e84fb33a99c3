/*
 * Sets a nullable stop timeout on a container-creation command, passing null unchanged and
 * returning the setter's result.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure37 : (CreateContainerCmd, Int?) -> CreateContainerCmd {
  override operator fun invoke(cmd: CreateContainerCmd, value: Int?): CreateContainerCmd = cmd.withStopTimeout(value)
}
