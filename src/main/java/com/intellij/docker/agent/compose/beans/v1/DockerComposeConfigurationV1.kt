package com.intellij.docker.agent.compose.beans.v1

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration

/**
 * A legacy compose file: the top-level keys are the service names themselves.
 */
class DockerComposeConfigurationV1 @JsonCreator(mode = JsonCreator.Mode.DELEGATING) constructor(
  @get:JsonValue val services: Map<String, DockerComposeServiceV1>,
) : DockerComposeConfiguration {
  override fun <T> accept(visitor: DockerComposeConfiguration.Visitor<T>): T = visitor.visit(this)
}
