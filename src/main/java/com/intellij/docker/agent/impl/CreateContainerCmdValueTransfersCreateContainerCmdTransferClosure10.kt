/*
 * Reads the user of a container-creation command as a nullable string; the Closure11 object writes
 * this same field.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure10 : Function1<CreateContainerCmd, String?> {
  override fun invoke(cmd: CreateContainerCmd) = cmd.user
}
