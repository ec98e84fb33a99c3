/*
 * Applies an array of environment variables to a container-create command through the withEnv
 * helper and returns whatever command that helper gives back.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.util.withEnv

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure11 : (CreateContainerCmd, Array<DockerEnvVar>) -> CreateContainerCmd {
  override fun invoke(cmd: CreateContainerCmd, envVars: Array<DockerEnvVar>): CreateContainerCmd = cmd.withEnv(envVars)
}
