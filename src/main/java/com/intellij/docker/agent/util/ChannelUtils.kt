/*
 * Adapts blocking java.io streams to NIO channels and pumps bytes out of a readable channel inside
 * a suspend loop. read does each blocking read on the IO dispatcher, up to 1024 bytes at a time,
 * and hands every chunk to the callback as a fresh array. copyTo forwards those chunks into a
 * writable channel. Cancellation interrupts a blocked read, and end of stream raises an
 * IOException.
 */
package com.intellij.docker.agent.util

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.ReadableByteChannel
import java.nio.channels.WritableByteChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

/**
 * Wraps OutputStream into Channel
 */
fun OutputStream.createChannel(
  flushOnWrite: Boolean = false,
): WritableByteChannel {
  val ch = Channels.newChannel(this)
  return if (flushOnWrite) WritableByteChannelWithFlush(ch, this) else ch
}

/**
 * Wraps InputStream into Channel
 */
fun InputStream.createChannel(): ReadableByteChannel =
  Channels.newChannel(this)


/**
 * Copies bytes from this channel to another
 */
suspend fun ReadableByteChannel.copyTo(writableByteChannel: WritableByteChannel) {
  read { withContext(Dispatchers.IO) { runInterruptible { writableByteChannel.write(ByteBuffer.wrap(it)) } } }
}

/**
 * Reads bytes from channel
 */
suspend fun ReadableByteChannel.read(onHandle: suspend (ByteArray) -> Unit) {
  val buffer = ByteBuffer.allocate(1024)
  while (true) {
    buffer.clear()
    val bytesRead = withContext(Dispatchers.IO) { runInterruptible { read(buffer) } }
    // A negative count means end of stream, so this throw is how the loop finishes.
    if (bytesRead < 0) {
      throw IOException("Channel is closed")
    }
    // Flip limits the buffer to what was just read, so 300 bytes read give a 300-byte array.
    buffer.flip()
    val receivedBytes = ByteArray(buffer.remaining())
    buffer.get(receivedBytes)
    onHandle(receivedBytes)
  }
}
