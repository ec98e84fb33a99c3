/*
 * Picks how a compose port entry is held. Strings with '$' are kept unparsed, and other strings
 * and object forms are parsed and wrapped as defined ports.
 */
package com.intellij.docker.agent.compose.beans

import com.fasterxml.jackson.annotation.JsonCreator
import kotlin.jvm.JvmStatic

sealed class DockerComposePortVariant {

  companion object {
    @JsonCreator
    @JvmStatic
    fun fromString(value: String): DockerComposePortVariant {
      // A '$' marks a variable reference, such as "${PORT}:80", which the port parser could not
      // read as a number.
      return if (value.contains('$')) {
        PostponedDockerComposePort(value)
      }
      else {
        DefinedDockerComposePort(DockerComposePort(value))
      }
    }

    @JsonCreator
    @JvmStatic
    fun fromDefined(value: DockerComposePort): DockerComposePortVariant {
      return DefinedDockerComposePort(value)
    }
  }
}
