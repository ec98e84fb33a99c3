/*
 * Sets a nullable IPv4 address on a container-creation command, passing null unchanged and
 * returning the setter's result.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure39 : (CreateContainerCmd, String?) -> CreateContainerCmd {
  override operator fun invoke(cmd: CreateContainerCmd, value: String?): CreateContainerCmd = cmd.withIpv4Address(value)
}
