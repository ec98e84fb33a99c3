/*
 * Copies an array of volume bindings onto a container-creation command by spreading it into the
 * withVolumes extension, and returns that call's result.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.util.withVolumes

internal object CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure27 : (CreateContainerCmd, Array<DockerVolumeBinding>) -> CreateContainerCmd {

  override operator fun invoke(cmd: CreateContainerCmd, volumes: Array<DockerVolumeBinding>): CreateContainerCmd =
    cmd.withVolumes(*volumes)

}
