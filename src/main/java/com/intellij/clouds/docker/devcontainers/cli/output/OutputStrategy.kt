package com.intellij.clouds.docker.devcontainers.cli.output

import org.slf4j.ILoggerFactory

/**
 * One output format of the CLI: where log messages go and how build events are written.
 */
interface OutputStrategy {
  val loggerFactory: ILoggerFactory

  val eventLogger: EventLogger
}
