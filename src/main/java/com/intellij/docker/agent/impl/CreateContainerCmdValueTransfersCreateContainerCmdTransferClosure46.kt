/*
 * Reads the port specs from a create-container command, handing back null unchanged when the
 * command holds none.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure46 : (CreateContainerCmd) -> Array<String>? {
  override fun invoke(cmd: CreateContainerCmd): Array<String>? {
    return cmd.portSpecs
  }
}
