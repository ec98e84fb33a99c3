// Stand-in for the IDE platform's ChannelInputStream (platform-util-coroutines).
package com.intellij.platform.util.coroutines.channel

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.runBlocking
import java.io.InputStream
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A blocking [InputStream] over the byte arrays received from a channel. It ends (read gives -1)
 * when the channel is closed, when the stream is closed, or when [scope] is cancelled.
 */
class ChannelInputStream private constructor(
  private val scope: CoroutineScope,
  private val channel: ReceiveChannel<ByteArray>,
) : InputStream() {
  private var buffer = ByteArray(0)
  private var position = 0

  @Volatile
  private var closed = false

  override fun read(): Int {
    val one = ByteArray(1)
    return if (read(one, 0, 1) < 0) -1 else one[0].toInt() and 0xFF
  }

  override fun read(b: ByteArray, off: Int, len: Int): Int {
    if (len == 0) return 0
    while (position >= buffer.size) {
      buffer = receive() ?: return -1
      position = 0
    }
    val count = minOf(len, buffer.size - position)
    buffer.copyInto(b, off, position, position + count)
    position += count
    return count
  }

  override fun available(): Int = buffer.size - position

  override fun close() {
    closed = true
    channel.cancel()
  }

  /** Waits for the next array; null once the stream has ended. */
  private fun receive(): ByteArray? {
    if (closed) return null
    return try {
      // The wait is a child of the scope's job, so cancelling the scope ends it.
      runBlocking(scope.coroutineContext[Job] ?: EmptyCoroutineContext) { channel.receiveCatching().getOrNull() }
    }
    catch (e: CancellationException) {
      null
    }
  }

  companion object {
    fun forArrays(scope: CoroutineScope, channel: ReceiveChannel<ByteArray>): InputStream = ChannelInputStream(scope, channel)
  }
}
