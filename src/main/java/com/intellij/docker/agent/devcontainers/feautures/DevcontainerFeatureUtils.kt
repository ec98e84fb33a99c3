/*
 * Unpacks a tar stream into a target directory, logging each step through the proxy's printer.
 * Entries are read in stream order: directories are created, and files are copied from the tar
 * stream, replacing existing files.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.i18n.DockerAgentBundle
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream

fun extractTar(input: InputStream, targetPath: String, proxy: DevcontainerDataExchangeProxy) {
  // Normalized once so that the containment check below compares against a path with no "." or
  // ".." segments.
  val normalizedTargetPath = Path.of(targetPath).normalize()

  TarArchiveInputStream(input).use { tarInput: TarArchiveInputStream ->
    while (true) {
      val entry: TarArchiveEntry = tarInput.nextEntry ?: break
      // Normalizing collapses "..", so with target /t an entry named ../x becomes /x and fails the
      // startsWith check.
      val outputPath = Path.of(targetPath, entry.name).normalize()
      // entries resolving outside the target directory are skipped
      if (!outputPath.startsWith(normalizedTargetPath)) {
        proxy.printer.printError(DockerAgentBundle.message("devcontainer.features.extract.tar.error.skip", outputPath))
        continue
      }

      if (entry.isDirectory) {
        proxy.printer.printInfo(DockerAgentBundle.message("devcontainer.features.extract.tar.creating.directory", outputPath))
        Files.createDirectories(outputPath)
      }
      else {
        proxy.printer.printInfo(DockerAgentBundle.message("devcontainer.features.extract.tar.writing.file", outputPath))
        // Copies only the current entry's bytes, because the tar stream stops each read at the
        // entry's end; the parent directory must already exist.
        Files.copy(tarInput, outputPath, StandardCopyOption.REPLACE_EXISTING)
      }
    }
  }
}
