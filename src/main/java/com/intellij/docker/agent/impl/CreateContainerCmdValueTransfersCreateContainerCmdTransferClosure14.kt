/*
 * Reads whether standard output is attached, as a nullable Boolean; the Closure15 object writes
 * this same flag.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure14 : Function1<CreateContainerCmd, Boolean?> {
  override fun invoke(cmd: CreateContainerCmd) = cmd.isAttachStdout
}
