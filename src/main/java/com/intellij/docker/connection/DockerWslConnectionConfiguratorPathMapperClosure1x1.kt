package com.intellij.docker.connection

import com.intellij.util.PathMappingSettings

/**
 * Maps Windows paths to the paths under which WSL mounts the drives (C:\a to /mnt/c/a); other paths
 * stay as they are.
 */
internal class DockerWslConnectionConfiguratorPathMapperClosure1x1 : PathMappingSettings() {
  override fun convertToRemote(localPath: String): String = toWslPath(localPath) ?: localPath
}
