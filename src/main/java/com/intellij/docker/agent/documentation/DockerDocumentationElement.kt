/*
 * A single documentation entry read from JSON: a required description plus an optional list of
 * examples.
 */
package com.intellij.docker.agent.documentation

import com.fasterxml.jackson.annotation.JsonProperty

data class DockerDocumentationElement(
  @param:JsonProperty("description") val description: String,
  @param:JsonProperty("examples") val examples: List<String>?,
)
