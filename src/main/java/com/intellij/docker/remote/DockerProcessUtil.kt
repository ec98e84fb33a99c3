package com.intellij.docker.remote

import com.intellij.openapi.util.io.FileUtil
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import java.io.File
import java.io.IOException

object DockerProcessUtil {
  /**
   * Writes an image build context: [dockerFile] as "Dockerfile" plus the contents of every root, each root's children at
   * the top of the archive (a later root wins on equal names in the engine's build).
   */
  @JvmStatic
  @Throws(IOException::class)
  fun buildDockerImageArchive(dockerFile: File, roots: Array<File>): File {
    val archive = FileUtil.createTempFile("docker_image_", ".tar", true)
    TarArchiveOutputStream(archive.outputStream().buffered()).use { tar ->
      tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX)
      tar.addFile(dockerFile, "Dockerfile")
      for (root in roots) {
        root.walkTopDown().filter { it != root }.forEach { tar.addFile(it, it.relativeTo(root).invariantSeparatorsPath) }
      }
    }
    return archive
  }

  private fun TarArchiveOutputStream.addFile(file: File, name: String) {
    val entry = TarArchiveEntry(file, name)
    putArchiveEntry(entry)
    if (file.isFile) file.inputStream().use { it.copyTo(this) }
    closeArchiveEntry()
  }
}
