/*
 * Process and Logger extensions: a non-zero exit has its remaining output logged as a warning,
 * streams are wrapped for tracing only when trace level is enabled, and a Logger is exposed as a
 * DockerMessagesPrinter.
 */
@file:JvmName("LoggingKt")

package com.intellij.docker.utils

import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.openapi.diagnostic.Logger
import java.io.IOException
import java.io.InputStream

/**
 * Returns the receiver so calls can be chained; on a non-zero exit the callback reads stdout, then
 * stderr, to the end and logs both in one warning, while exit code 0 logs nothing.
 */
fun Process.logNonZeroExitCode(logger: Logger): Process {
  this.asyncOnExit { exitCode ->
    if (exitCode != 0) {
      val stdout = this.inputStream.readAllSafely()
      val stderr = this.errorStream.readAllSafely()
      logger.warn("""
        Process is exited with non zero code: $exitCode
        stdout: $stdout
        stderr: $stderr
      """.trimIndent())
    }
  }
  return this
}

/**
 * Decodes as UTF-8; an IOException is turned into a tagged message so the warning is still
 * written.
 */
private fun InputStream.readAllSafely(): String = try {
  String(this.readAllBytes())
}
catch (e: IOException) {
  "[IOException] ${e.localizedMessage}"
}

/**
 * When trace is off the receiver is returned unchanged, so no wrapper cost is paid.
 */
fun Process.withLoggingStreamsOnTraceLevel(
  commandLine: List<String>,
  logger: Logger,
  logPrefix: String
): Process = if (logger.isTraceEnabled) LoggedProcess(this, commandLine, logger,
                                                     logPrefix) else this

/**
 * Converts the receiver to the DockerMessagesPrinter interface.
 */
fun Logger.asDockerMessagesPrinter(): DockerMessagesPrinter = object : DockerMessagesPrinter {
  override fun printInfo(info: String) = this@asDockerMessagesPrinter.info(info)
  override fun printWarning(warning: String) = this@asDockerMessagesPrinter.warn(warning)
  override fun printError(error: String) = this@asDockerMessagesPrinter.error(error)
  // Success has no level of its own and is logged as info.
  override fun printSuccess(success: String) = this@asDockerMessagesPrinter.info(success)
}
