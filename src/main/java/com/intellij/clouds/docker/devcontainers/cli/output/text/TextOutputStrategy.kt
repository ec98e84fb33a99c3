package com.intellij.clouds.docker.devcontainers.cli.output.text

import com.intellij.clouds.docker.devcontainers.cli.logging.LogRecordLoggerFactory
import com.intellij.clouds.docker.devcontainers.cli.output.EventLogger
import com.intellij.clouds.docker.devcontainers.cli.output.OutputStrategy
import org.slf4j.ILoggerFactory
import org.slf4j.event.Level

/**
 * Writes the build's terminal output to stdout as it comes and ends with the id of the container
 * on a line of its own; a failure and log messages at WARN or above go to stderr.
 */
object TextOutputStrategy : OutputStrategy {
  override val loggerFactory: ILoggerFactory = LogRecordLoggerFactory(Level.WARN) { record ->
    System.err.println("${record.level} ${record.loggerName}: ${record.message}")
    record.stackTrace?.let { System.err.print(it) }
  }

  override val eventLogger: EventLogger = object : EventLogger {
    override fun onTerminalOutput(chunk: String) {
      print(chunk)
      System.out.flush()
    }

    override fun onBuildSucceeded(containerId: String) {
      println()
      println(containerId)
    }

    override fun onBuildFailed(exception: Throwable) {
      System.err.println("Build failed: ${exception.localizedMessage ?: exception}")
    }
  }
}
