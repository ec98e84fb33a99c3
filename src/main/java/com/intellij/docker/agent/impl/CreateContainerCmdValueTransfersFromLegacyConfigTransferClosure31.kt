/*
 * Sets the working directory on a container-creation command, passing null through unchanged, and
 * returns the setter's result.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure31 : (CreateContainerCmd, String?) -> CreateContainerCmd {

  override operator fun invoke(cmd: CreateContainerCmd, workingDir: String?): CreateContainerCmd = cmd.withWorkingDir(workingDir)
}
