/*
 * Wraps a concrete port; @JsonValue serializes it as that port alone.
 */
package com.intellij.docker.agent.compose.beans

import com.fasterxml.jackson.annotation.JsonValue

data class DefinedDockerComposePort(
  @JsonValue
  val value: DockerComposePort,
) : DockerComposePortVariant()
