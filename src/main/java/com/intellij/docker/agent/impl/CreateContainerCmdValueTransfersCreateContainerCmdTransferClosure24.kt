/*
 * Reads the platform string of a container-creation command as a nullable value; the Closure25
 * object writes it.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure24 : Function1<CreateContainerCmd, String?> {
  override fun invoke(cmd: CreateContainerCmd) = cmd.platform
}
