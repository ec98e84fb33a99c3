/*
 * Holds one log message text with its zoned timestamp.
 */
package com.intellij.docker.agent.util

import java.time.ZonedDateTime

data class DockerLogMessage(val timestamp: ZonedDateTime, val message: String)
