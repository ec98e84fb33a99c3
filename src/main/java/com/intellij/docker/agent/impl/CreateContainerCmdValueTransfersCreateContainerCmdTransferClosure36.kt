/*
 * Reads a container-creation command's stop timeout as a nullable Int, so unset stays null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure36 : (CreateContainerCmd) -> Int? {
  override operator fun invoke(cmd: CreateContainerCmd): Int? = cmd.stopTimeout
}
