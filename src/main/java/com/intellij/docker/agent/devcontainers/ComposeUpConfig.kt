/*
 * Fetches the merged compose configuration for the given files by running the CLI's compose
 * config, with the working directory passed as a string.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2
import com.intellij.docker.agent.util.composeConfig
import java.nio.file.Path

internal suspend fun composeConfigFor(
  cli: DockerCli,
  files: Collection<String>,
  workingDir: Path,
): DockerComposeConfigurationV2 {
  return cli.composeConfig(files, workingDir.toString())
}
