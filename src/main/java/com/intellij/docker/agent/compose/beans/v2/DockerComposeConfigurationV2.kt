package com.intellij.docker.agent.compose.beans.v2

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration

/**
 * A compose file with a version or a top-level services node. Top-level keys other than these are
 * skipped; a null or empty one is not written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
class DockerComposeConfigurationV2(
  val version: String? = null,
  val name: String? = null,
  val services: Map<String, DockerComposeServiceV2> = emptyMap(),
  val volumes: Map<String, DockerComposeVolumeV2?> = emptyMap(),
) : DockerComposeConfiguration {
  override fun <T> accept(visitor: DockerComposeConfiguration.Visitor<T>): T = visitor.visit(this)
}
