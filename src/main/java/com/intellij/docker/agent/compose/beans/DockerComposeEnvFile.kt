/*
 * env_file may be one path string or a list of strings or path/required objects. Each entry
 * becomes a Record, which is required by default.
 */
package com.intellij.docker.agent.compose.beans

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

data class DockerComposeEnvFile @JsonCreator(mode = JsonCreator.Mode.DELEGATING) constructor(
  val envFiles: List<Record>
) {
  /**
   * The single-string form yields one required Record.
   */
  @JsonCreator
  constructor(envFile: String) : this(listOf(Record(path = envFile)))

  @JsonIgnoreProperties(ignoreUnknown = true)
  data class Record(
    val path: String,
    val required: Boolean = true,
  ) {

    // Lets a list entry be a bare path string. Unknown object keys are ignored.
    companion object {
      @JvmStatic
      @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
      fun fromString(path: String): Record = Record(path)
    }

  }
}
