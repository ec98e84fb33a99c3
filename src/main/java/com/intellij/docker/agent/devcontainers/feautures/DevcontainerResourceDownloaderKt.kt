/*
 * File helpers used by the downloaders. saveToTempFile writes fetched bytes to a temporary file
 * whose name carries the feature id. extractResource unpacks a tar archive into the proxy's cache
 * directory, under the ref's namespace and id, and returns that directory.
 */
@file:JvmName("DevcontainerResourceDownloaderKt")

package com.intellij.docker.agent.devcontainers.feautures

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.GZIPInputStream

internal suspend fun saveToTempFile(content: ByteArray, resource: DevcontainerResource, ext: String): Path {
  val tempPath = withContext(Dispatchers.IO) {
    Files.createTempFile("devcontainer-${resource.ref.id}-feature-", ext)
  }
  Files.write(tempPath, content)
  return tempPath
}

internal fun extractResource(resource: DevcontainerResource, tarPath: Path, proxy: DevcontainerDataExchangeProxy): Path {
  // Example: cachePath "/c" with the ref "ghcr.io/devcontainers/features/go" unpacks into
  // "/c/devcontainers/features/go".
  val targetPath = "${proxy.cachePath}/${resource.ref.namespace}/${resource.ref.id}"
  Files.createDirectories(Path.of(targetPath))
  Files.newInputStream(tarPath).use { fileStream ->
    if (tarPath.fileName.toString().endsWith(DevcontainerResource.Ref.TARBALL_SUFFIX)) {
      GZIPInputStream(fileStream).use { extractTar(it, targetPath, proxy) }
    }
    else {
      extractTar(fileStream, targetPath, proxy)
    }
  }
  return Path.of(targetPath)
}
