/*
 * Encodes each log record and build event as an OutputRecord and prints it as a single stdout
 * line, so a consumer can parse the output line by line.
 */
package com.intellij.clouds.docker.devcontainers.cli.output.json

import com.intellij.clouds.docker.devcontainers.cli.logging.LogRecordLoggerFactory
import com.intellij.clouds.docker.devcontainers.cli.output.EventLogger
import com.intellij.clouds.docker.devcontainers.cli.output.OutputRecord
import com.intellij.clouds.docker.devcontainers.cli.output.OutputStrategy
import kotlinx.serialization.json.Json
import org.slf4j.ILoggerFactory
import org.slf4j.event.Level

/**
 * Writes every event and every log message at INFO or above to stdout as one JSON [OutputRecord]
 * per line, its kind named by the "type" field.
 */
object JsonOutputStrategy : OutputStrategy {
  private val json = Json

  private fun write(record: OutputRecord) {
    val line = json.encodeToString(OutputRecord.serializer(), record)
    // Encoding happens outside the lock; the lock keeps lines from concurrent loggers and the
    // event logger from interleaving, and the flush makes each line visible at once.
    synchronized(this) {
      println(line)
      System.out.flush()
    }
  }

  override val loggerFactory: ILoggerFactory = LogRecordLoggerFactory(Level.INFO) { write(OutputRecord.Logging(it)) }

  override val eventLogger: EventLogger = object : EventLogger {
    override fun onTerminalOutput(chunk: String) = write(OutputRecord.TerminalOutput(chunk))

    override fun onBuildSucceeded(containerId: String) = write(OutputRecord.BuildState.Success(containerId))

    // A throwable with no message falls back to its toString, so the failure text is never null.
    override fun onBuildFailed(exception: Throwable) =
      write(OutputRecord.BuildState.Failure(exception.localizedMessage ?: exception.toString(), exception.stackTraceToString()))
  }
}
