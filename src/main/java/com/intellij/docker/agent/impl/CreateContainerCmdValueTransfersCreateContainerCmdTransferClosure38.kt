/*
 * Reads a container-creation command's IPv4 address as a nullable string, with no default or
 * conversion.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure38 : (CreateContainerCmd) -> String? {
  override operator fun invoke(cmd: CreateContainerCmd): String? = cmd.ipv4Address
}
