/*
 * Defines serializable output records: log entries, a build outcome (a container id on success, or
 * a message and stack trace on failure) and chunks of terminal text. Each SerialName is written as
 * the polymorphic type discriminator.
 */
package com.intellij.clouds.docker.devcontainers.cli.output

import com.intellij.clouds.docker.devcontainers.cli.logging.LogRecord
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface OutputRecord {

  @Serializable
  @SerialName("LogRecord")
  data class Logging(val content: LogRecord) : OutputRecord

  /**
   * Because this interface is sealed, the serializer knows both outcomes. Renaming a SerialName
   * changes the encoded form.
   */
  @Serializable
  sealed interface BuildState : OutputRecord {

    @Serializable
    @SerialName("BuildStateSuccess")
    data class Success(val containerId: String) : BuildState

    @Serializable
    @SerialName("BuildStateFailure")
    data class Failure(val localizedMessage: String, val stackTrace: String) : BuildState

  }

  @Serializable
  @SerialName("TerminalOutput")
  data class TerminalOutput(val chunk: String) : OutputRecord

}
