package com.intellij.docker.compose.configuration.beans.parse

/**
 * Represents a key for a Docker Compose configuration, containing the path, environment file path, and configuration file paths.
 *
 * @property exePath The path to the executable file.
 * @property configurationFilePaths A list of paths referring to the configuration files.
 * @property envFilePath The path to the environment file.
 */
data class DockerComposeConfigurationKey(
  val exePath: String,
  val configurationFilePaths: List<String>,
  val envFilePath: String?,
)
