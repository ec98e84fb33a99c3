package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

/**
 * Writer for the entrypoint; null and empty stay distinct because the array is not spread.
 */
internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure9 : (CreateContainerCmd, Array<String>?) -> CreateContainerCmd {

  override operator fun invoke(cmd: CreateContainerCmd, entrypoint: Array<String>?): CreateContainerCmd {
    // Called through a reference so that a null array reaches the varargs setter unchanged
    val withEntrypoint: (CreateContainerCmd, Array<String>?) -> CreateContainerCmd = CreateContainerCmd::withEntrypoint
    return withEntrypoint(cmd, entrypoint)
  }
}
