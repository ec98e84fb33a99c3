/*
 * Sets the stdin-once flag on a container-creation command; a null flag is passed on as null
 * rather than false.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure35 : (CreateContainerCmd, Boolean?) -> CreateContainerCmd {

  override operator fun invoke(cmd: CreateContainerCmd, stdinOnce: Boolean?): CreateContainerCmd = cmd.withStdInOnce(stdinOnce)
}
