/*
 * Reads the aliases from a create-container command as a list, passing on null when the command
 * holds none.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure61 : (CreateContainerCmd) -> List<String>? {
  override fun invoke(cmd: CreateContainerCmd): List<String>? {
    return cmd.aliases
  }
}
