/*
 * Reads a container-creation command's args-escaped flag as a nullable Boolean, so unset stays
 * null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure42 : (CreateContainerCmd) -> Boolean? {
  override operator fun invoke(cmd: CreateContainerCmd): Boolean? = cmd.argsEscaped
}
