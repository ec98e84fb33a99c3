/*
 * Reads the command arguments from a create-container command, passing on null when the command
 * holds none.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure50 : (CreateContainerCmd) -> Array<String>? {
  override fun invoke(cmd: CreateContainerCmd): Array<String>? {
    return cmd.cmd
  }
}
