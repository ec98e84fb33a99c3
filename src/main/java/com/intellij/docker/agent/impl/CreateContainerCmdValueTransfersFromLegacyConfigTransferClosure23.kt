/*
 * Applies exposed ports to a container-create command by spreading the array into withExposedPorts
 * and returns the command that call gives back, so further calls can chain on it.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.ExposedPort

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure23 : (CreateContainerCmd, Array<ExposedPort>) -> CreateContainerCmd {
  override fun invoke(cmd: CreateContainerCmd, ports: Array<ExposedPort>): CreateContainerCmd = cmd.withExposedPorts(*ports)
}
