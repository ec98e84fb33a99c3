/*
 * Reads the exposed ports from a create-container command as an array of docker-java ExposedPort
 * values, passing on null when none are set.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.ExposedPort

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure54 : (CreateContainerCmd) -> Array<ExposedPort>? {
  override fun invoke(cmd: CreateContainerCmd): Array<ExposedPort>? {
    return cmd.exposedPorts
  }
}
