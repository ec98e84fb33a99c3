/*
 * Holds the shared SLF4J logger used by the devcontainer environment-probing functions.
 */
package com.intellij.docker.agent.devcontainers

import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal object DevcontainerEnvUpdaterLog {
  val logger: Logger = LoggerFactory.getLogger(DevcontainerEnvUpdaterLog::class.java)
}
