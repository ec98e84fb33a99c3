package com.intellij.docker.remote.run.target

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetProgressIndicator
import java.nio.file.Path

/**
 * The local root is expected to be mounted into the container at targetRoot, so this volume needs
 * no transfer step.
 */
open class DockerMountedVolume(override val localRoot: Path, targetRoot: String) : DockerVolumeBase(targetRoot),
                                                                                                    TargetEnvironment.UploadableVolume {
  override fun upload(relativePath: String, targetProgressIndicator: TargetProgressIndicator) {
    // The host files are mounted into the container, no upload is required
  }
}
