/*
 * Offers two reads of the same compose file path: the whole configuration bean, or only its
 * version.
 */
package com.intellij.docker.agent.compose.parser

import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.DockerComposeVersion
import java.io.IOException

/**
 * Parses a single compose file given by its path.
 */
interface DockerComposeConfigurationSimpleParser {
  @Throws(IOException::class)
  fun parseBean(path: String): DockerComposeConfiguration

  @Throws(IOException::class)
  fun parseVersion(path: String): DockerComposeVersion
}
