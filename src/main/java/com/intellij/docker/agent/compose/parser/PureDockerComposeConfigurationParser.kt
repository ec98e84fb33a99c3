/*
 * Implements stream parsing with the shared Jackson mapper from DockerComposeDeserializer. It
 * binds the whole document straight to the configuration bean, and it finds the version by first
 * reading the document into a JsonNode tree.
 */
package com.intellij.docker.agent.compose.parser

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.DockerComposeDeserializer
import com.intellij.docker.agent.compose.beans.DockerComposeVersion
import java.io.IOException
import java.io.Reader

class PureDockerComposeConfigurationParser : DockerComposeConfigurationStreamParser {

  @Throws(IOException::class)
  override fun parseBean(reader: Reader): DockerComposeConfiguration {
    return DockerComposeDeserializer.mapper.readValue(reader, DockerComposeConfiguration::class.java)
  }

  @Throws(IOException::class)
  override fun parseVersion(reader: Reader): DockerComposeVersion {
    // Both the tree and its parser go to the version lookup, and use closes the parser once that
    // lookup returns or throws.
    DockerComposeDeserializer.mapper.factory.createParser(reader).use { parser ->
      val node = parser.codec.readTree<JsonNode>(parser)
      return DockerComposeDeserializer.getDockerComposeConfigurationVersion(node, parser)
    }
  }

}
