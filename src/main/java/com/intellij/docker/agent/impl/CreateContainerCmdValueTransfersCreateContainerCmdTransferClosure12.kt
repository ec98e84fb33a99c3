/*
 * Reads whether standard input is attached, as a nullable Boolean; the Closure13 object writes
 * this same flag.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure12 : Function1<CreateContainerCmd, Boolean?> {
  override fun invoke(cmd: CreateContainerCmd) = cmd.isAttachStdin
}
