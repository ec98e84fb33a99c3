/*
 * Each overridden method delegates to the wrapped stream, and the read variants also hand what
 * they returned to a TruncatedLogger constructed with log as its output. Skip, mark, reset,
 * available and close pass straight through unlogged.
 */
package com.intellij.docker.utils

import com.intellij.openapi.diagnostic.Logger

import java.io.InputStream
import java.io.OutputStream

/**
 * Wrapper around [originalInputStream] which logs everything that was [InputStream.read] from the stream.
 *
 * @param [processId] just used to mark different processes in log file
 * @param [marker] just used to mark input/error streams in log
 */
internal class LoggedInputStream(private val originalInputStream: InputStream,
                                 private val processId: String,
                                 private val marker: String,
                                 private val logger: Logger) : InputStream() {
  /**
   * Bound to log below, so anything it emits still goes through the trace-level check and gets the
   * process and marker prefix.
   */
  private val myTruncatedLogger = TruncatedLogger(::log)

  private fun log(string: String) {
    // Guards the interpolation so the prefixed message is only formatted when trace logging is
    // enabled.
    if (logger.isTraceEnabled) {
      logger.trace("[$processId] $marker: $string")
    }
  }

  override fun read(): Int {
    return originalInputStream.read().also {
      myTruncatedLogger.logSingleByteRead(it)
    }
  }

  override fun read(b: ByteArray): Int {
    // The read result is forwarded as the byte count, so at end of stream -1 reaches logBytes
    // unchanged.
    return originalInputStream.read(b).also {
      myTruncatedLogger.logBytes(b, 0, it)
    }
  }

  override fun read(b: ByteArray, off: Int, len: Int): Int {
    return originalInputStream.read(b, off, len).also {
      myTruncatedLogger.logBytes(b, off, it)
    }
  }

  override fun readAllBytes(): ByteArray {
    return originalInputStream.readAllBytes().also {
      myTruncatedLogger.logBytes(it)
    }
  }

  override fun readNBytes(len: Int): ByteArray {
    return originalInputStream.readNBytes(len).also {
      myTruncatedLogger.logBytes(it)
    }
  }

  override fun readNBytes(b: ByteArray, off: Int, len: Int): Int {
    return originalInputStream.readNBytes(b, off, len).also {
      myTruncatedLogger.logBytes(b, off, it)
    }
  }

  override fun skip(n: Long): Long {
    return originalInputStream.skip(n)
  }

  override fun skipNBytes(n: Long) {
    originalInputStream.skipNBytes(n)
  }

  override fun available(): Int {
    return originalInputStream.available()
  }

  override fun mark(readlimit: Int) {
    originalInputStream.mark(readlimit)
  }

  override fun reset() {
    originalInputStream.reset()
  }

  override fun markSupported(): Boolean {
    return originalInputStream.markSupported()
  }

  /**
   * Goes straight to the wrapped stream rather than through the overridden reads, so transferred
   * bytes are never logged.
   */
  override fun transferTo(out: OutputStream?): Long {
    return originalInputStream.transferTo(out)
  }

  override fun close() {
    originalInputStream.close()
  }
}
