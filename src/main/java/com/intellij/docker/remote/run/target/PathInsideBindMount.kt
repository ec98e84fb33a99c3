/*
 * Pairs a container-side path with the DockerVolumeBinding it belongs to.
 */
package com.intellij.docker.remote.run.target

import com.intellij.docker.agent.settings.DockerVolumeBinding

data class PathInsideBindMount(val containerPath: String, val binding: DockerVolumeBinding)
