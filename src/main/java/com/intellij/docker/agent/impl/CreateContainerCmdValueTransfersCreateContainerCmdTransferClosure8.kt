/*
 * Reads the domain name currently held by a create-container command; the result may be null.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure8 : (CreateContainerCmd) -> String? {
  override fun invoke(cmd: CreateContainerCmd): String? = cmd.domainName
}
