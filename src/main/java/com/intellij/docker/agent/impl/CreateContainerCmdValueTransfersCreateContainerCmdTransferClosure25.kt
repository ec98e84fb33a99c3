/*
 * Sets the platform through withPlatform, passing a null value on unchanged, and returns whatever
 * command that call yields.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure25 : Function2<CreateContainerCmd, String?, CreateContainerCmd> {
  override fun invoke(cmd: CreateContainerCmd, value: String?) = cmd.withPlatform(value)
}
