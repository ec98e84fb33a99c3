package com.intellij.clouds.docker.devcontainers.cli.output

/**
 * Receives what a build reports: the text written to its terminal, then its success or failure.
 */
interface EventLogger {
  fun onTerminalOutput(chunk: String)

  fun onBuildSucceeded(containerId: String)

  fun onBuildFailed(exception: Throwable)
}
