/*
 * Passes the volume bindings to the container-creation command in list order; unlike ports, they
 * are not deduplicated or normalized first.
 */
package com.intellij.docker.view.details.container

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.util.withVolumes

internal class VolumesConfigModifier : ConfigModifier<DockerVolumeBinding> {
    override fun modifyConfig(data: List<DockerVolumeBinding>, config: CreateContainerCmd) {
        config.withVolumes(*data.toTypedArray())
    }
}
