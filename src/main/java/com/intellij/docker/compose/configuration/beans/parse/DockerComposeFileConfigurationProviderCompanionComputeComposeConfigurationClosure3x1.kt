package com.intellij.docker.compose.configuration.beans.parse

import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.parser.DockerComposeConfigurationParser

import kotlinx.coroutines.CoroutineScope

/**
 * Parses a Docker Compose configuration.
 *
 * @param parser The parser used to interpret the configuration.
 * @param key The key containing information about the configuration to be parsed.
 */
internal class DockerComposeFileConfigurationProviderCompanionComputeComposeConfigurationClosure3x1(
  private val parser: DockerComposeConfigurationParser,
  private val key: DockerComposeConfigurationKey,
) : suspend (CoroutineScope) -> DockerComposeConfiguration {
  /**
   * The scope argument is unused, and the executable path in the key does not reach the parser.
   * Only the configuration files and the env file feed the parse.
   */
  override suspend fun invoke(scope: CoroutineScope): DockerComposeConfiguration =
    parser.parse(key.configurationFilePaths, key.envFilePath)
}
