/*
 * Reads the entrypoint from a create-container command, passing on null when the command holds
 * none.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure52 : (CreateContainerCmd) -> Array<String>? {
  override fun invoke(cmd: CreateContainerCmd): Array<String>? {
    return cmd.entrypoint
  }
}
