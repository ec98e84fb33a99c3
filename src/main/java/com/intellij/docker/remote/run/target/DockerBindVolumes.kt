@file:JvmName("DockerBindVolumes")

package com.intellij.docker.remote.run.target

import com.intellij.docker.agent.impl.parseMountsFromDockerRunCliOptions
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.execution.Platform
import com.intellij.openapi.util.io.FileUtil
import java.io.File
import java.nio.file.Path
import java.nio.file.Paths

/**
 * Each mount parsed from the run options becomes a binding from the host path to the container
 * path.
 */
fun parseDockerVolumeBindingFromDockerRunCliOptions(runCliOptions: String, contextFolder: File?): List<DockerVolumeBinding> {
  return parseMountsFromDockerRunCliOptions(runCliOptions, contextFolder)
    .map {
      DockerVolumeBindingImpl(it.volume.path, it.path, false)
    }
}

/**
 * Resolves the specified path within one of the specified bind mounts.
 *
 * Returns path view inside the container using specified target path as a prefix and specified local path relative to a bind mount
 * @param localPath the path to resolve
 * @param bindings the bind mounts to consider
 * @return a container path mapped from [localPath], or null if [localPath] does not reside in any specified bind mount
 */
fun tryToResolveLocalPathInBindMounts(localPath: Path, bindings: Collection<DockerVolumeBinding>): PathInsideBindMount? =
  bindings.firstNotNullOfOrNull { tryToResolveAgainst(localPath, it) }

private fun tryToResolveAgainst(path: Path, binding: DockerVolumeBinding): PathInsideBindMount? {
  val localDir = binding.hostPath?.let { Paths.get(it) } ?: return null
  // Path.startsWith compares whole name elements, so /data/ab does not match a binding on /data/a.
  // Bindings without a host path are skipped.
  if (!path.startsWith(localDir)) {
    return null
  }

  val localRelativePath = localDir.relativize(path).toString()
  // The relative part uses host separators. For example, host dir C:\proj and path
  // C:\proj\src\a.kt give src\a.kt, which becomes src/a.kt, then /app/src/a.kt for container dir
  // /app.
  val containerRelativePath = FileUtil.toSystemDependentName(localRelativePath, UNIX_FILE_SEPARATOR)
  val containerDir = binding.containerPath
  val containerPath = joinUnixPaths(containerDir, containerRelativePath)
  return PathInsideBindMount(containerPath, binding)
}

private val UNIX_FILE_SEPARATOR = Platform.UNIX.fileSeparator

private fun joinUnixPaths(basePath: String, relativePath: String): String {
  // A root base gets no extra separator, so "/" plus "src" gives "/src". Other bases drop one
  // trailing slash, so "/app/" plus "src" gives "/app/src".
  return when (basePath) {
    "/" -> "$basePath$relativePath"
    else -> basePath.removeSuffix("/") + UNIX_FILE_SEPARATOR + relativePath
  }
}
