/*
 * Runs minikube subcommands through the inherited runner, each bounded by a coroutine timeout, and
 * parses their text output. dockerEnv joins the output lines with spaces and hands them to the
 * shell-style exports parser, while version picks one line out of the output.
 */
package com.intellij.docker.agent.cli

import com.intellij.docker.agent.DockerConnectionInfo
import com.intellij.docker.agent.util.ExportsListParser
import com.intellij.docker.agent.util.Platform
import com.intellij.docker.agent.util.nullize
import kotlinx.coroutines.withTimeout

/**
 * Milliseconds, as withTimeout expects, so 30 seconds.
 */
private const val DEFAULT_TIMEOUT = 30L * 1000

private const val LONG_TIMEOUT = 90L * 1000

interface MinikubeCli : Cli {
  /** Returns values that minikube adds to environment variables for docker host detection. */
  suspend fun dockerEnv(): DockerConnectionInfo {
    fun transform(result: List<String>) =
      ExportsListParser.parseShellStyleExportsList(result.joinToString(" "), setOf("MINIKUBE_ACTIVE_DOCKERD"))

    // On Windows the command requests cmd-style output and gets the 90-second limit instead of 30.
    return if (Platform.isWindows()) {
      withTimeout(LONG_TIMEOUT) {
        run(arrayOf("docker-env", "--shell", "cmd"), transform = ::transform)
      }
    }
    else {
      withTimeout(DEFAULT_TIMEOUT) {
        run(arrayOf("docker-env"), transform = ::transform)
      }
    }
  }

  suspend fun version() =
    withTimeout(DEFAULT_TIMEOUT) {
      run(arrayOf("version")) { result ->
        val versionPrefix = "minikube version:"
        // Only the first line that starts with the prefix counts, and none gives null; "minikube
        // version: v1.2" yields "v1.2".
        result.find { it.startsWith(versionPrefix) }
          ?.substringAfter(versionPrefix)
          .nullize()
          ?.trim()
      }
    }
}
