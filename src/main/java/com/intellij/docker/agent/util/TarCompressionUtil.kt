package com.intellij.docker.agent.util

import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.PosixFileAttributeView
import java.nio.file.attribute.PosixFilePermission
import kotlin.io.path.getPosixFilePermissions
import kotlin.io.path.inputStream
import kotlin.io.path.name
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream
import org.apache.commons.io.IOUtils

private val BZIP2 = listOf(0x42.toByte(), 0x5A.toByte(), 0x68.toByte())
private val GZIP = listOf(0x1F.toByte(), 0x8B.toByte(), 0x08.toByte())
private val XZ = listOf(0xFD.toByte(), 0x37.toByte(), 0x7A.toByte(), 0x58.toByte(), 0x5A.toByte(), 0x00.toByte())

private val COMPRESSION_STRATEGIES: Map<List<Byte>, (InputStream) -> InputStream> =
  mapOf(
    BZIP2 to ::BZip2CompressorInputStream,
    GZIP to ::GzipCompressorInputStream,
    XZ to ::XZCompressorInputStream,
  )

/**
 * Six here, the XZ signature length; it sizes both the probe buffer and the mark limit.
 */
private val MAX_HEADER_SIZE = COMPRESSION_STRATEGIES.keys.maxOfOrNull { it.size } ?: 0
private val UNCOMPRESSED_STRATEGY: (InputStream) -> InputStream = { it }

private fun findCompressionStrategy(inputStream: BufferedInputStream): (InputStream) -> InputStream {
  // Mark the stream so we can reset it to the original position
  inputStream.mark(MAX_HEADER_SIZE + 1)

  return try {
    val buffer = ByteArray(MAX_HEADER_SIZE)
    // IOUtils.read loops until the buffer is full or the stream ends, so a short read means the
    // input is shorter than the longest signature rather than a partial chunk.
    val readSize = IOUtils.read(inputStream, buffer)
    // An empty stream has nothing to inspect and is passed through unchanged.
    if (readSize <= 0)
      return UNCOMPRESSED_STRATEGY
    // Only the bytes actually read are compared, so leftover zeros in the buffer never match part
    // of a signature.
    val bufferList = buffer.toList().slice(0 until readSize)
    COMPRESSION_STRATEGIES.forEach { (bytes, result) ->
      if (bytes.size > bufferList.size || bufferList.slice(0 until bytes.size) != bytes) {
        return@forEach
      }
      return result
    }
    return UNCOMPRESSED_STRATEGY
  } finally {
    // Always rewinds to the mark, so the chosen decompressor sees the signature bytes again,
    // including when a read throws.
    inputStream.reset()
  }
}

object TarCompressionUtil {
  fun decompressStream(inputStream: InputStream): InputStream =
    inputStream
      .let {
        // Wrapping only when needed keeps an existing buffer and its mark state rather than stacking
        // a second one.
        when (it) {
          is BufferedInputStream -> it
          else -> it.buffered()
        }
      }.let { inputStream ->
        findCompressionStrategy(inputStream)
          .invoke(inputStream)
      }

  /**
   * Extract the contents of a tarred stream to a directory by specified target path.
   *
   * @param targetDir target path
   */
  suspend fun untar(
    entries: Flow<TarEntryWrapper>,
    targetDir: Path,
  ) {
    // Only entries passed on by the filtering collector get unpacked
    object : Flow<TarEntryWrapper> {
      override suspend fun collect(collector: FlowCollector<TarEntryWrapper>) {
        entries.collect(TarEntryFilterCollector(collector))
      }
    }.collect { (stream, entry) ->
      withContext(Dispatchers.IO, TarCompressionUtilUntarClosure3x1(targetDir, entry, stream))
    }
  }

  /**
   * A [Flow] of [TarEntryWrapper]s read from a tar archive
   */
  fun getTarEntries(input: InputStream): Flow<TarEntryWrapper> =
    flow<TarEntryWrapper>(TarCompressionUtilTarEntriesClosure(input))
}

internal fun File.withPermissions(permissions: Set<PosixFilePermission>): File {
  // Java file flags cannot separate owner, group and others, so any class holding a permission
  // grants it.
  setReadable(
    permissions.contains(PosixFilePermission.OWNER_READ) ||
    permissions.contains(PosixFilePermission.GROUP_READ) ||
    permissions.contains(PosixFilePermission.OTHERS_READ),
  )
  setWritable(
    permissions.contains(PosixFilePermission.OWNER_WRITE) ||
    permissions.contains(PosixFilePermission.GROUP_WRITE) ||
    permissions.contains(PosixFilePermission.OTHERS_WRITE),
  )
  setExecutable(
    permissions.contains(PosixFilePermission.OWNER_EXECUTE) ||
    permissions.contains(PosixFilePermission.GROUP_EXECUTE) ||
    permissions.contains(PosixFilePermission.OTHERS_EXECUTE),
  )
  return this
}

internal fun Path.supportsPosixPermissions() = Files.getFileStore(this).supportsFileAttributeView("posix")

/**
 * Streams the contents of a file represented by a [Path] object as a single TAR entry in a byte stream.
 *
 * This method wraps the file in a TAR archive. The resulting InputStream can be used to read
 * the TAR-encoded contents of the file without needing to load the entire file into memory.
 *
 * The TAR format preserves POSIX file permissions when running on file systems that support them.
 *
 * The actual compression happens on a background thread as the data is read from the returned InputStream.
 *
 * If the InputStream is closed before the compression completes, an exception will be thrown
 * by the background thread.
 *
 * @param coroutineScope a scope whose coroutines compress file content and send it through a pipe,
 *    the scope must outlive the returned input stream and must not be closed before the input stream is closed,
 *    in general the scope must be closed only when the stream is not needed anymore;
 * @param archiveFilePath The path to be used for the entry in the archive.  This allows the caller to control the naming
 *  convention for this single entry in the archive.  Otherwise, the file's current name is used.
 * @return an [InputStream] that provides access to the TAR-encoded contents of the original file
 */
suspend fun Path.asTarInputStream(
  coroutineScope: CoroutineScope,
  archiveFilePath: String = name,
): InputStream {
  // A PipedOutputStream must be connected to its input at creation, so both ends are made
  // together.
  val (pipedInputStream, pipedOutputStream) = withContext(Dispatchers.IO) { createPipe() }
  // The writer runs in the caller's scope while the returned end is read elsewhere; the pipe
  // blocks the writer whenever its buffer is full.
  coroutineScope.launch(Dispatchers.IO) {
    try {
      TarArchiveOutputStream(pipedOutputStream).use {
        // POSIX long-name and big-number modes let names and sizes beyond the classic tar header
        // limits be stored instead of failing.
        it.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX)
        it.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX)
        this@asTarInputStream.inputStream().buffered().use { input ->
          it.putArchiveEntry(prepareTarArchiveEntry(path = this@asTarInputStream, filename = archiveFilePath))
          input.copyTo(it)
          it.closeArchiveEntry()
        }
      }
    } catch (t: Throwable) {
      // The original failure, including one caused by the reader closing the pipe early, is kept
      // as the cause.
      throw IOException("Error streaming ${this@asTarInputStream} as a single tar entry $archiveFilePath", t)
    }
  }
  return pipedInputStream
}

private fun prepareTarArchiveEntry(
  path: Path,
  filename: String,
) = TarArchiveEntry(
  path,
  filename,
).apply {
  // Mode is set only where the file store exposes POSIX attributes; otherwise the entry keeps the
  // mode TarArchiveEntry derives from the path.
  if (Files.getFileStore(path).supportsFileAttributeView(PosixFileAttributeView::class.java)) {
    mode = path.getPosixFilePermissions().toUnixMode()
  }
}

private fun createPipe(): Pair<InputStream, OutputStream> {
  val pipedInputStream = PipedInputStream()
  val pipedOutputStream = PipedOutputStream(pipedInputStream)
  return pipedInputStream to pipedOutputStream
}
