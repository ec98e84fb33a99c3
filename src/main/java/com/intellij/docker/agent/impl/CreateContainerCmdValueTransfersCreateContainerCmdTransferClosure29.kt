/*
 * Sets a nullable working directory on a container-creation command, passing null unchanged and
 * returning the setter's result.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure29 : (CreateContainerCmd, String?) -> CreateContainerCmd {
  override operator fun invoke(cmd: CreateContainerCmd, value: String?): CreateContainerCmd = cmd.withWorkingDir(value)
}
