/*
 * Extracts a single tar entry under targetDir. Entries that resolve outside the target directory
 * are rejected. Directory entries are created, along with any missing parents. For other entries,
 * the parent directory is made if needed, and a new file is created with permissions taken from
 * the entry's Unix mode. The archive stream's current content is then copied into that file.
 */
package com.intellij.docker.agent.util

import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

import kotlinx.coroutines.CoroutineScope

import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.io.IOUtils

internal class TarCompressionUtilUntarClosure3x1(
  private val targetDir: Path,
  private val entry: TarArchiveEntry,
  private val stream: TarArchiveInputStream,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val destPath = File(targetDir.toFile(), entry.name)
    val baseDir = targetDir.toFile().canonicalFile.toPath()
    // Canonical paths resolve ".." segments and symlinks, so an entry such as "../x" falls outside
    // baseDir and is rejected here. Path.startsWith compares whole name components, not raw
    // characters.
    if (!destPath.canonicalFile.toPath().startsWith(baseDir)) {
      throw IOException("Tar entry is outside of the target directory: ${entry.name}")
    }
    if (entry.isDirectory) {
      if (!destPath.exists()) {
        destPath.mkdirs()
      }
    }
    else {
      val parent = destPath.parentFile
      if (!parent.exists()) {
        parent.mkdirs()
      }
      // An existing file is reused as is, keeping its current permissions, and its content is
      // overwritten by the copy below.
      val file = if (destPath.exists()) {
        destPath
      }
      else {
        val filePermissions = PosixFilePermissionsUtil.fromUnixMode(entry.mode)
        val tf = targetDir.resolve(entry.name)
        val f = Files.createFile(tf)
        if (targetDir.supportsPosixPermissions()) {
          Files.setPosixFilePermissions(f, filePermissions).toFile()
        }
        else {
          f.toFile().withPermissions(filePermissions)
        }
      }
      // The tar stream is positioned at the current entry, so this copies just its content
      file.outputStream().use {
        IOUtils.copy(stream, it)
      }
    }
  }
}
