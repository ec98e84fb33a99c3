/*
 * Reads whether standard error is attached, as a nullable Boolean; the Closure17 object writes
 * this same flag.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure16 : Function1<CreateContainerCmd, Boolean?> {
  override fun invoke(cmd: CreateContainerCmd) = cmd.isAttachStderr
}
