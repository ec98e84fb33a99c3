/*
 * Sets the stdout attach flag through withAttachStdout, passing a null value on unchanged, and
 * returns the command that call yields.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure15 : Function2<CreateContainerCmd, Boolean?, CreateContainerCmd> {
  override fun invoke(cmd: CreateContainerCmd, value: Boolean?) = cmd.withAttachStdout(value)
}
