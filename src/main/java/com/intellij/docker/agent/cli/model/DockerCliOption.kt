/*
 * Jackson-bound record of one CLI option: its description and optional short form.
 */
package com.intellij.docker.agent.cli.model

import com.fasterxml.jackson.annotation.JsonProperty

data class DockerCliOption(
  @JsonProperty("description") val description: String,
  @JsonProperty("short_option") val shortOption: String?
)
