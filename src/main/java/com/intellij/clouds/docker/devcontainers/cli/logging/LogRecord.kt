package com.intellij.clouds.docker.devcontainers.cli.logging

import kotlinx.serialization.Serializable

/**
 * One logged message: its level name (ERROR, WARN, INFO, DEBUG, TRACE), the logger's name, the
 * formatted message and the stack trace of the attached throwable, if any.
 */
@Serializable
data class LogRecord(
  val level: String,
  val loggerName: String,
  val message: String,
  val stackTrace: String? = null,
)
