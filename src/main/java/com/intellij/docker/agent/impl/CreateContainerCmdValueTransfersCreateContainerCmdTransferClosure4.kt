/*
 * Reads the health-check settings from a container-creation command as a nullable HealthCheck
 * object, returning the command's own value without conversion.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.HealthCheck

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure4 : (CreateContainerCmd) -> HealthCheck? {
  override operator fun invoke(cmd: CreateContainerCmd): HealthCheck? = cmd.healthcheck
}
