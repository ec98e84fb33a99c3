package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

/**
 * Writer for the command; null and empty stay distinct because the array is not spread.
 */
internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure7 : (CreateContainerCmd, Array<String>?) -> CreateContainerCmd {

  override operator fun invoke(cmd: CreateContainerCmd, command: Array<String>?): CreateContainerCmd {
    // Called through a reference so that a null array reaches the varargs setter unchanged
    val withCmd: (CreateContainerCmd, Array<String>?) -> CreateContainerCmd = CreateContainerCmd::withCmd
    return withCmd(cmd, command)
  }
}
