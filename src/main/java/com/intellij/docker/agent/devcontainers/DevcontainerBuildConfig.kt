/*
 * Holds a devcontainer model plus labels and entrypoint commands; overrideCommand turns the
 * entrypoints into shell arguments, or null when there are none.
 */
package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.annotation.JsonIgnore

data class DevcontainerBuildConfig(
  val devcontainerJsonModel: DevcontainerJsonModel,
  val labels: Map<String, String> = emptyMap(),
  val entrypoints: List<String> = emptyList(),
) {

  // Runs the entrypoints, then the original command, and keeps the container alive
  @get:JsonIgnore
  val overrideCommand: List<String>?
    get() = when {
      entrypoints.isNotEmpty() -> {
        val result = ArrayList<String>()
        result += "-c"
        result += """echo Container started
          trap "exit 0" 15
          ${entrypoints.joinToString("\n")}
          exec "$@"
          while sleep 1 & wait $!; do :; done""".trimIndent()
        // The word after the script fills $0, so any later arguments become $@ for exec.
        result += "-"
        result
      }

      else -> {
        null
      }
    }
}
