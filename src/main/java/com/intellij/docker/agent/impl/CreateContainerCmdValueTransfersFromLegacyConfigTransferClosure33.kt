/*
 * Sets the container name on a container-creation command, passing null through, and returns the
 * setter's result.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure33 : (CreateContainerCmd, String?) -> CreateContainerCmd {

  override operator fun invoke(cmd: CreateContainerCmd, name: String?): CreateContainerCmd = cmd.withName(name)
}
