/*
 * Writes bytes read from or written to a stream through the given log function, capping the total
 * logged per instance at 1000 bytes. Once the cap is reached, only the count of dropped bytes is
 * logged; a length of -1 logs an end-of-stream marker.
 */
package com.intellij.docker.utils

@Suppress("SameParameterValue")
internal class TruncatedLogger(private val log: (String) -> Unit) {
  /**
   * Running total of bytes already logged; it only grows and stops at maxBytesLimit, so truncation
   * lasts for the instance's lifetime.
   */
  private var alreadyLoggedBytes: Int = 0

  fun logSingleByteRead(value: Int) {
    when (value) {
      -1 -> log("[EOF]")
      else -> logBytes(byteArrayOf(value.toByte()))
    }
  }

  fun logSingleByteWrite(value: Int) {
    logBytes(byteArrayOf((value and 0x000000ff).toByte()))
  }

  /**
   * Bytes are decoded as UTF-8. For example, with 900 bytes already logged and len 300, chunkLen
   * is 100, so 100 bytes are logged followed by "... truncated 200 bytes".
   */
  fun logBytes(b: ByteArray, off: Int = 0, len: Int = b.size) {
    if (len == 0) return
    log(when (len) {
          -1 -> EOF_MARKER
          else -> when {
            alreadyLoggedBytes >= maxBytesLimit -> "... truncated $len bytes"
            alreadyLoggedBytes + len > maxBytesLimit -> {
              val chunkLen = maxBytesLimit - alreadyLoggedBytes
              alreadyLoggedBytes = maxBytesLimit
              String(b, off, chunkLen) + "... truncated ${len - chunkLen} bytes"
            }
            else -> {
              alreadyLoggedBytes += len
              String(b, off, len)
            }
          }
        })
  }

  companion object {
    private const val maxBytesLimit: Int = 1000
    private const val EOF_MARKER: String = "[EOF]"
  }
}
