/*
 * Sets the user through withUser, passing a null value on as given, and returns whatever command
 * that call yields.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure11 : Function2<CreateContainerCmd, String?, CreateContainerCmd> {
  override fun invoke(cmd: CreateContainerCmd, value: String?) = cmd.withUser(value)
}
