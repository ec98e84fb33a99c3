/*
 * Sets a create-container command's port specs by spreading the given non-null array into
 * withPortSpecs, with no return value.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure47 : (CreateContainerCmd, Array<String>) -> Unit {
  override fun invoke(cmd: CreateContainerCmd, portSpecs: Array<String>): Unit {
    cmd.withPortSpecs(*portSpecs)
  }
}
