package com.intellij.docker.agent.compose.beans.v2

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * The extends value of a service: the service to extend, from another file when file is set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class DockerComposeExtendsV2(
  val service: String,
  val file: String? = null,
) {

  companion object {
    /**
     * Lets the value be a bare service name instead of an object.
     */
    @JvmStatic
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    fun fromString(service: String): DockerComposeExtendsV2 = DockerComposeExtendsV2(service)
  }
}
