/*
 * Wraps a Process so that data written to its stdin is traced through a Logger, and its stdout and
 * stderr are handed out inside LoggedInputStream wrappers tagged STDOUT and STDERR. Each trace
 * line carries one per-process id. The stream wrappers are built lazily on first access and then
 * reused, so every caller of the same getter shares one wrapper. waitFor, exitValue and destroy go
 * straight to the wrapped process. On stdin, bytes reach the real stream before they are handed to
 * the truncating logger.
 */
package com.intellij.docker.utils

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import java.io.InputStream
import java.io.OutputStream
import kotlin.random.Random
import kotlin.text.toHexString

private const val MAX_OUTPUT_BYTES = 1000
private const val STDIN_MARKER = "STDIN"
private const val STDOUT_MARKER = "STDOUT"
private const val STDERR_MARKER = "STDERR"

/**
 * Wraps a process and traces the data passing through its standard streams.
 */
class LoggedProcess(private val originalProcess: Process,
                    private val commandLine: List<String>,
                    private val logger: Logger = LOG,
                    logPrefix: String = commandLine.firstOrNull() ?: "process") : Process() {

  /**
   * Built as prefix, dash, random 32-bit hex: prefix "docker" and random value 255 give
   * "docker-000000ff", which helps tell apart concurrent runs of one command in the trace.
   */
  private val processId = logPrefix + "-" + generateShortHash()

  init {
    if (logger.isTraceEnabled) {
      logger.trace("[$processId] Starting logging process: $commandLine")
    }
  }

  override fun getOutputStream(): OutputStream = _outputStream
  override fun getInputStream(): InputStream = _inputStream
  override fun getErrorStream(): InputStream = _errorStream

  override fun waitFor(): Int = originalProcess.waitFor()

  override fun exitValue(): Int = originalProcess.exitValue()

  override fun destroy() {
    originalProcess.destroy()
  }

  /**
   * Lazy, so the underlying stream is fetched only when first requested, and every later call
   * returns the same wrapper.
   */
  private val _outputStream: LoggedOutputStream by lazy {
    val out = originalProcess.outputStream
    LoggedOutputStream(out, processId, logger)
  }

  private val _inputStream: LoggedInputStream by lazy {
    val inputStream = originalProcess.inputStream
    LoggedInputStream(inputStream, processId, STDOUT_MARKER, logger)
  }

  private val _errorStream: LoggedInputStream by lazy {
    val inputStream = originalProcess.errorStream
    LoggedInputStream(inputStream, processId, STDERR_MARKER, logger)
  }

  companion object {
    private val LOG = logger<LoggedProcess>()

    private fun generateShortHash(): String {
      return Random.nextInt().toHexString()
    }
  }
}

private class LoggedOutputStream(private val originalOutputStream: OutputStream,
                                 private val processId: String,
                                 private val logger: Logger) : OutputStream() {
  /**
   * Given log as its callback, so anything it emits is prefixed with this process id and the STDIN
   * marker.
   */
  private val myTruncatedLogger = TruncatedLogger(::log)

  override fun write(b: Int) {
    // The process gets the data first, so a write that throws is never logged.
    originalOutputStream.write(b)
    myTruncatedLogger.logSingleByteWrite(b)
  }

  override fun write(b: ByteArray) {
    originalOutputStream.write(b)
    myTruncatedLogger.logBytes(b)
  }

  override fun write(b: ByteArray, off: Int, len: Int) {
    originalOutputStream.write(b, off, len)
    myTruncatedLogger.logBytes(b, off, len)
  }

  override fun flush() {
    originalOutputStream.flush()
  }

  override fun close() {
    originalOutputStream.close()
  }

  private fun log(s: String) {
    if (logger.isTraceEnabled) {
      logger.trace("[$processId] $STDIN_MARKER: $s")
    }
  }
}
