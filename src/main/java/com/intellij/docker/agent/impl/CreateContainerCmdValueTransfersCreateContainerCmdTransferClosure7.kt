/*
 * Hands a possibly null host name to withHostName and returns the command that call yields.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure7 : (CreateContainerCmd, String?) -> CreateContainerCmd {
  override fun invoke(cmd: CreateContainerCmd, hostName: String?) = cmd.withHostName(hostName)
}
