/*
 * Passes a possibly null alias list to the command's withAliases setter and discards whatever that
 * call returns.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure62 : (CreateContainerCmd, List<String>?) -> Unit {
  override fun invoke(cmd: CreateContainerCmd, aliases: List<String>?) {
    cmd.withAliases(aliases)
  }
}
