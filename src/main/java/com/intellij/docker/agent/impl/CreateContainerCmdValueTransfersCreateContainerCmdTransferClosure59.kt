/*
 * Reads the on-build instructions from a create-container command as a list, passing on null when
 * none are set.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure59 : (CreateContainerCmd) -> List<String>? {
  override fun invoke(cmd: CreateContainerCmd): List<String>? {
    return cmd.onBuild
  }
}
