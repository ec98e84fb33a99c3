/*
 * Sets a create-container command's entrypoint by spreading the given non-null array into
 * withEntrypoint, with no return value.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure53 : (CreateContainerCmd, Array<String>) -> Unit {
  override fun invoke(cmd: CreateContainerCmd, entrypoint: Array<String>): Unit {
    cmd.withEntrypoint(*entrypoint)
  }
}
