/*
 * Reads the command's TTY flag as a nullable Boolean; the Closure19 object writes this same flag
 * back.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure18 : Function1<CreateContainerCmd, Boolean?> {
  override fun invoke(cmd: CreateContainerCmd) = cmd.isTty
}
