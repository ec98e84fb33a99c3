/*
 * Declares suspending parsers that turn one or more compose file paths, alone or with an optional
 * env file path, into one DockerComposeConfiguration, with IOException for read failures.
 */
package com.intellij.docker.agent.compose.parser

import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import java.io.IOException
import kotlin.Pair

interface DockerComposeConfigurationParser {
  @Throws(IOException::class)
  suspend fun parseBean(dockerComposeFilePaths: List<String>): DockerComposeConfiguration

  /**
   * The pair's first element holds the compose file paths and its second holds the nullable env
   * file path.
   */
  @Throws(IOException::class)
  suspend fun parseBean(dockerComposeAndEnvFilePaths: Pair<List<String>, String?>): DockerComposeConfiguration

  @Throws(IOException::class)
  suspend fun parse(dockerComposeFilePaths: List<String>, envFilePath: String?): DockerComposeConfiguration

}
