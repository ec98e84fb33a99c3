package com.intellij.docker.agent.compose.beans

import com.fasterxml.jackson.annotation.JsonValue

data class DefinedDockerComposePort(
  @JsonValue
  override val value: DockerComposePort,
) : DockerComposePortVariant()
