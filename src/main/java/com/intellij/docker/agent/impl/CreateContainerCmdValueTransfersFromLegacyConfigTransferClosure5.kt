/*
 * Sets the user on a container-creation command, passing null through, and returns the setter's
 * result.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure5 : (CreateContainerCmd, String?) -> CreateContainerCmd {

  override operator fun invoke(cmd: CreateContainerCmd, user: String?): CreateContainerCmd = cmd.withUser(user)
}
