/*
 * Sets a create-container command's exposed ports by spreading the given non-null ExposedPort
 * array into withExposedPorts, with no return value.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.ExposedPort

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure55 : (CreateContainerCmd, Array<ExposedPort>) -> Unit {
  override fun invoke(cmd: CreateContainerCmd, exposedPorts: Array<ExposedPort>): Unit {
    cmd.withExposedPorts(*exposedPorts)
  }
}
