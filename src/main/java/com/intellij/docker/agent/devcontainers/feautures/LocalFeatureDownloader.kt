/*
 * Resolves a local feature to a directory under the working directory, built from the reference's
 * namespace and id. It returns that path only if it exists; otherwise it prints an error through
 * the proxy and returns null.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.i18n.DockerAgentBundle
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

class LocalFeatureDownloader(resource: DevcontainerResource,
                             workingDir: Path,
                             proxy: DevcontainerDataExchangeProxy)
  : DevcontainerResourceDownloader(resource, workingDir, proxy) {
  override suspend fun downloadAndExtract(): Path? {
    // For namespace "a/b" and id "c", the parts a, b and c are joined with the platform separator,
    // giving a\b\c on Windows.
    val normalizedRelPath = (resource.ref.namespace + "/" + resource.ref.id)
      .split("/")
      .joinToString(File.separator)

    val absolutePath = Path.of(workingDir.toString(), normalizedRelPath)
    return if (Files.exists(absolutePath)) absolutePath
    else {
      proxy.printer.printError(DockerAgentBundle.message("devcontainers.feature.can.t.be.found", absolutePath))
      null
    }
  }
}
