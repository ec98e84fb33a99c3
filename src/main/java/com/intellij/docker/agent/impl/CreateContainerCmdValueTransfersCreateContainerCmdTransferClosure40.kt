/*
 * Reads a container-creation command's IPv6 address as a nullable string, with no default or
 * conversion.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure40 : (CreateContainerCmd) -> String? {
  override operator fun invoke(cmd: CreateContainerCmd): String? = cmd.ipv6Address
}
