/*
 * Checks DockerFileTypeDetector on files written to a temp folder. The detect helper writes the
 * text, finds the file in the local file system, and passes it to the detector with a byte view of
 * the same text; it returns the detected type or null. The cases show detection by file name, by
 * extension, and by content for a file with no extension.
 */
package com.intellij.docker.dockerFile

import com.intellij.openapi.util.io.ByteSequence
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText

class DockerFileTypeTest {
  private fun detect(dir: Path, name: String, text: String): Any? {
    val path = dir.resolve(name).apply { writeText(text) }
    val file = LocalFileSystem.getInstance().findFileByNioFile(path)!!
    val bytes = object : ByteSequence {
      override fun length() = text.length
      // Each char is cut to a single byte, which matches the written file only for ASCII text like
      // these cases.
      override fun byteAt(index: Int) = text[index].code.toByte()
      override fun toBytes() = text.toByteArray()
    }
    return DockerFileTypeDetector().detect(file, bytes, text)
  }

  @Test
  fun `Dockerfile dot something and extensionless Dockerfile content are detected`(@TempDir dir: Path) {
    assertEquals(DockerFileType.DOCKER_FILE_TYPE, detect(dir, "Dockerfile.dev", "anything"))
    assertEquals(DockerFileType.DOCKER_FILE_TYPE, detect(dir, "Dockerfile", ""))
    // A file named build is detected from its content: a comment, a FROM, and a RUN continued over
    // two lines.
    assertEquals(DockerFileType.DOCKER_FILE_TYPE, detect(dir, "build", "# base\nFROM alpine\nRUN apk add x \\\n  y\n"))
    assertEquals(DockerFileType.DOCKER_FILE_TYPE, detect(dir, "app.dockerfile", "FROM a"))
  }

  @Test
  fun `other files are not`(@TempDir dir: Path) {
    // A FROM line that follows a non-instruction line is not enough.
    assertNull(detect(dir, "notes", "hello\nFROM a\n"))
    // A bare FROM line does not make LICENSE or build.txt a Dockerfile, whereas app.dockerfile is
    // detected with similar text.
    assertNull(detect(dir, "LICENSE", "FROM a\n"))
    assertNull(detect(dir, "build.txt", "FROM a\n"))
  }
}
