// Stand-in for the IDE platform's ChannelOutputStream (platform-util-coroutines).
package com.intellij.platform.util.coroutines.channel

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.runBlocking
import java.io.IOException
import java.io.OutputStream

/**
 * A blocking [OutputStream] that sends each write to a channel as a copy of the written bytes,
 * waiting while the channel can't take it. Closing the stream closes the channel.
 */
class ChannelOutputStream private constructor(private val channel: SendChannel<ByteArray>) : OutputStream() {
  override fun write(b: Int) {
    write(byteArrayOf(b.toByte()), 0, 1)
  }

  override fun write(b: ByteArray, off: Int, len: Int) {
    if (len == 0) return
    val chunk = b.copyOfRange(off, off + len)
    try {
      runBlocking { channel.send(chunk) }
    }
    catch (e: Exception) {
      throw IOException("Channel is closed", e)
    }
  }

  override fun close() {
    channel.close()
  }

  companion object {
    fun forArrays(channel: SendChannel<ByteArray>): OutputStream = ChannelOutputStream(channel)
  }
}
