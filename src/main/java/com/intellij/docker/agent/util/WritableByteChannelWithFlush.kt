/*
 * A WritableByteChannel wrapper whose open state and closing come only from the delegate, so
 * stream is never closed here.
 */
package com.intellij.docker.agent.util

import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.channels.WritableByteChannel

/**
 * Flushes [stream] after every write to [delegate].
 */
internal class WritableByteChannelWithFlush(
  private val delegate: WritableByteChannel,
  private val stream: OutputStream) : WritableByteChannel {
  override fun write(src: ByteBuffer?): Int {
    // The delegate's count is returned unchanged, and the flush runs even when zero bytes were
    // written.
    val w = delegate.write(src)
    stream.apply {
      flush()
    }
    return w
  }

  override fun isOpen(): Boolean {
    return delegate.isOpen
  }

  override fun close() {
    delegate.close()
  }

}
