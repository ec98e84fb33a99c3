/*
 * Sets a create-container command's arguments by spreading the given non-null array into withCmd,
 * with no return value.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure51 : (CreateContainerCmd, Array<String>) -> Unit {
  override fun invoke(cmd: CreateContainerCmd, args: Array<String>): Unit {
    cmd.withCmd(*args)
  }
}
