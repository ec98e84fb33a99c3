/*
 * Claims files as Dockerfiles, first by the registered type's own match and then by content.
 * Content checks apply only to extensionless files that are not named LICENSE and are outside the
 * jrt filesystem. The content qualifies when, after dropping lines that start with a space or '#',
 * at least one line remains and every remaining line starts with a Docker command name.
 */
package com.intellij.docker.dockerFile

import com.intellij.docker.dockerFile.lexer.DockerTokenTypeSets
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.util.io.ByteSequence
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.ContainerUtil
import java.util.regex.Pattern

class DockerFileTypeDetector : FileTypeRegistry.FileTypeDetector {
  private val LINE_BREAK = Pattern.compile("\\R")
  /**
   * Built on first use from the debug names of the command token types.
   */
  private val DOCKER_KEYWORDS by lazy {
    ContainerUtil.map2Set(DockerTokenTypeSets.COMMANDS.types) {
      it.debugName
    }
  }

  override fun detect(file: VirtualFile, firstBytes: ByteSequence, firstCharsIfText: CharSequence?): FileType? {
    if (DockerFileType.DOCKER_FILE_TYPE.isMyFileType(file)) {
      return DockerFileType.DOCKER_FILE_TYPE
    }
    // only files without an extension are detected by content
    if (!file.getExtension().isNullOrBlank()) return null

    if (file.name == "LICENSE") return null
    // Exclude files from the jrt filesystem
    if (file.getFileSystem().protocol == "jrt") return null

    if (firstCharsIfText != null) {
      val decodedContent: CharSequence = firstCharsIfText.subSequence(0, firstCharsIfText.length.coerceAtMost(getDesiredContentPrefixLength()))

      if (decodedContent.isBlank()) return null

      // Lines starting with a space, such as indented continuation lines, are skipped along with
      // comments.
      val lines: Iterator<String> =
        LINE_BREAK.splitAsStream(decodedContent).filter { !it.startsWith(" ") && !it.startsWith("#") }.iterator()

      if (!lines.hasNext()) return null

      // Only the text before the first space is compared, and it must match a keyword exactly.
      if (lines.asSequence().all { DOCKER_KEYWORDS.contains(it.substringBefore(" ")) }) return DockerFileType.DOCKER_FILE_TYPE
    }

    return null
  }
}
