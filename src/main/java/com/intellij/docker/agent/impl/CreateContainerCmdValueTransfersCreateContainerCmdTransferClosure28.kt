/*
 * Reads the working directory of a container-creation command as a nullable string, with no
 * conversion or default.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure28 : Function1<CreateContainerCmd, String?> {
  override fun invoke(cmd: CreateContainerCmd) = cmd.workingDir
}
