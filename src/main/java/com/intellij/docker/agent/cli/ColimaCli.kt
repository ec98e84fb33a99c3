/*
 * Adds colima-specific calls to the generic command runner.
 */
package com.intellij.docker.agent.cli

import kotlinx.coroutines.withTimeout
import org.apache.commons.io.FileUtils

interface ColimaCli : Cli {
  companion object {
    /**
     * Rebuilt on each read from the current user directory as a unix socket URL.
     */
    val API_URL: String
      get() = "unix://" + FileUtils.getUserDirectory() + "/.colima/docker.sock"
  }

  /** Runs `colima status`, ignoring its output. */
  suspend fun status() {
    withTimeout(10_000L) {
      run(arrayOf("status")) { _ -> }
    }
  }
}
