/*
 * Sets the health check on a create-container command, which may be null, and returns the command
 * that withHealthcheck gives back, so callers can chain further calls.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.HealthCheck

internal object CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure5 : (CreateContainerCmd, HealthCheck?) -> CreateContainerCmd {
  override fun invoke(cmd: CreateContainerCmd, healthCheck: HealthCheck?): CreateContainerCmd {
    return cmd.withHealthcheck(healthCheck)
  }
}
