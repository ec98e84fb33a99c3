/*
 * Supplies the container that the base class copies from, taken from the environment's current
 * container runtime, and fails with an IOException when the environment holds none.
 */
package com.intellij.docker.remote.run.target

import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime
import java.io.IOException
import java.nio.file.Path

class DockerDownloadVolume(private val environment: DockerEnvironment, localRoot: Path, targetRoot: String) : DockerDownloadVolumeBase(localRoot, targetRoot) {
  @Throws(IOException::class)
  override fun getContainerToCopyFrom(): RemoteDockerApplicationRuntime {
    return environment.containerRuntime ?: throw IOException("Cannot find container in the environment")
  }
}
