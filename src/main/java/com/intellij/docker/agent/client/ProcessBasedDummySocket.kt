package com.intellij.docker.agent.client

import java.io.InputStream
import java.io.OutputStream
import java.net.Socket

/**
 * A socket whose input is the stdout and whose output is the stdin of a process (e.g. `docker system dial-stdio`). The
 * process is started by [processProvider] on first use of a stream and destroyed on close; socket options are ignored.
 */
class ProcessBasedDummySocket(processProvider: () -> Process) : Socket() {
  private val processLazy = lazy(processProvider)
  private val process: Process by processLazy

  @Volatile
  private var closed = false

  override fun getInputStream(): InputStream = process.inputStream

  override fun getOutputStream(): OutputStream = process.outputStream

  override fun isConnected(): Boolean = true

  override fun isClosed(): Boolean = closed

  override fun setSoTimeout(timeout: Int) {}

  override fun getSoTimeout(): Int = 0

  override fun setTcpNoDelay(on: Boolean) {}

  override fun setKeepAlive(on: Boolean) {}

  override fun setReuseAddress(on: Boolean) {}

  override fun setSoLinger(on: Boolean, linger: Int) {}

  override fun shutdownInput() {}

  override fun shutdownOutput() {
    process.outputStream.close()
  }

  override fun close() {
    if (closed) return
    closed = true
    if (processLazy.isInitialized()) process.destroy()
  }
}
