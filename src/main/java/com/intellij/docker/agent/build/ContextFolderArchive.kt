/*
 * Packs build-context files into a gzip-compressed tar in the system temp directory, then streams
 * that archive back while printing upload progress to a TtySink. A caller first fills the archive
 * through createArchiveWith, adding entries with addFileToTar, and only then calls
 * createInputStream. The returned stream deletes the archive when it is closed, so the archive can
 * be read only once. Entry names are paths relative to the base directory.
 */
package com.intellij.docker.agent.build

import com.github.dockerjava.core.util.FilePathUtil
import com.google.common.io.ByteStreams
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.DockerProgressDetailsFormat
import com.intellij.docker.agent.progress.TtySink
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.GZIPOutputStream
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.archivers.tar.TarConstants
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils

/**
 * A context folder archive used to store the files to be provided in the build context.
 */
class ContextFolderArchive(baseDirectory: File, archiveNameWithOutExtension: String) {
  private val basePath: Path = baseDirectory.toPath()
  /**
   * The name ends in ".tar", but createArchiveWith writes gzip-compressed tar data into it.
   */
  private val tarFile: File = File(FileUtils.getTempDirectoryPath(), archiveNameWithOutExtension + ".tar")

  init {
    // This removes the file at JVM exit if neither dispose nor closing the returned stream has
    // deleted it.
    tarFile.deleteOnExit()
  }

  fun createArchiveWith(operation: (TarArchiveOutputStream) -> Unit) {
    // Each call reopens the file and truncates any earlier archive, so every entry must be added
    // inside a single operation.
    val tos: TarArchiveOutputStream = TarArchiveOutputStream(GZIPOutputStream(BufferedOutputStream(FileOutputStream(tarFile))))
    // GNU long-name mode allows entry names longer than the classic 100-character tar field, and
    // POSIX big-number mode allows sizes beyond the octal size field limit.
    tos.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU)
    tos.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX)
    // Closing the stream writes the tar end blocks and the gzip trailer, so the archive is
    // complete only after operation returns.
    tos.use {
      operation.invoke(it)
    }
  }

  fun addFileToTar(tar: TarArchiveOutputStream, file: File) {
    val path = file.toPath()
    // The entry name is relative to the base directory.
    val pathRelativeToTar = pathRelativeToBase(path)
    addFileToTar(tar, path, pathRelativeToTar)
  }

  fun dispose() {
    FileUtils.deleteQuietly(tarFile)
  }

  fun pathRelativeToBase(path: Path) = FilePathUtil.relativize(basePath, path)

  /**
   * Progress is measured against the compressed archive size.
   */
  fun createInputStream(ttySink: TtySink): InputStream {
    val formatter = DockerProgressDetailsFormat()

    val tarInputStream: FileInputStream = FileUtils.openInputStream(tarFile)
    val sizeInBytes: Long = if (tarFile.exists()) tarFile.length() else 0
    // The report step is 5% of the size, kept between 100,000 and 5,000,000 bytes. For example, 1
    // MB gives 50,000, which is raised to 100,000, and 200 MB gives 10,000,000, which is lowered
    // to 5,000,000.
    val batch = (sizeInBytes / 20).coerceAtLeast(100_000).coerceAtMost(5_000_000)

    return object : InputStream() {
      private var nextReportAt = 0L
      private var readSoFar = 0L

      @Throws(IOException::class)
      override fun available(): Int {
        return tarInputStream.available()
      }

      @Throws(IOException::class)
      override fun read(): Int {
        val result = tarInputStream.read()

        // The end-of-stream value -1 is not counted as a byte.
        if (result >= 0) {
          val numberOfReadBytes = 1
          streamAdvanced(numberOfReadBytes)
        }

        return result
      }

      @Throws(IOException::class)
      override fun read(b: ByteArray, off: Int, len: Int): Int {
        val result = tarInputStream.read(b, off, len)

        if (result > 0) {
          val numberOfReadBytes = result
          streamAdvanced(numberOfReadBytes)
        }

        return result
      }

      override fun close() {
        IOUtils.closeQuietly(tarInputStream)

        // Closing the stream deletes the temp archive.
        dispose()
      }

      private fun streamAdvanced(bytes: Int) {
        // The header and an initial 0-of-total line are printed on the first read that returns
        // data.
        if (readSoFar <= 0L) {
          ttySink.ttyPrintln(DockerAgentBundle.message("ContextFolderArchive.sending.build.context.to.docker.daemon"))
          ttySink.ttyPrintln(formatter.toTtyString(0, sizeInBytes))
        }

        readSoFar += bytes
        // The previous progress line is overwritten in place, and the shown count is capped at the
        // total.
        if (readSoFar >= nextReportAt || readSoFar >= sizeInBytes) {
          ttySink.ttyCursorUp(1)
          ttySink.ttyClearLine()
          ttySink.ttyPrintln(formatter.toTtyString(readSoFar.coerceAtMost(sizeInBytes), sizeInBytes))
        }

        if (readSoFar >= sizeInBytes) {
          ttySink.ttyPrintln(DockerAgentBundle.message("ContextFolderArchive.done"))
          ttySink.ttyPrintln("")
        }

        // This moves the threshold past the current count in whole steps. For example, with a
        // batch of 100,000 and readSoFar at 250,000, the threshold goes from 0 to 300,000.
        while (nextReportAt <= readSoFar) {
          nextReportAt += batch
        }
      }
    }
  }

  companion object {
    private fun addFileToTar(tar: TarArchiveOutputStream, file: Path, entryName: String) {
      // Symbolic links are stored as link entries that carry their target and are not followed.
      if (Files.isSymbolicLink(file)) {
        val tarArchiveEntry: TarArchiveEntry = TarArchiveEntry(entryName, TarConstants.LF_SYMLINK)
        tarArchiveEntry.setLinkName(Files.readSymbolicLink(file).toString())
        tar.putArchiveEntry(tarArchiveEntry)
      }
      else {
        val tarArchiveEntry: TarArchiveEntry = tar.createArchiveEntry(file.toFile(), entryName) as TarArchiveEntry

        if (file.toFile().canExecute()) {
          // OR-ing these bits sets rwxr-xr-x while keeping the other mode bits.
          tarArchiveEntry.setMode(tarArchiveEntry.mode or 0b111101101) // File is executable, so add +x permissions
        }

        tar.putArchiveEntry(tarArchiveEntry)
        // Directories and other non-regular files get only a header, with no content.
        if (file.toFile().isFile()) {
          BufferedInputStream(Files.newInputStream(file)).use { input ->
            ByteStreams.copy(input, tar)
          }
        }
      }
      // Every branch opens an entry, so every branch must close it here.
      tar.closeArchiveEntry()
    }
  }
}
