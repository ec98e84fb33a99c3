/*
 * Sets the image through withImage, passing a null value on unchanged, and returns whatever
 * command that call yields back.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure27 : Function2<CreateContainerCmd, String?, CreateContainerCmd> {
  override fun invoke(cmd: CreateContainerCmd, value: String?) = cmd.withImage(value)
}
