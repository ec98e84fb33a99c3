package com.intellij.docker.cli

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.createEnvVars
import com.intellij.docker.compose.cli.isUseComposeV2
import com.intellij.docker.updateBinaryPaths

/**
 * The `docker compose` (or `docker-compose`) command line of a connection.
 */
object DockerComposeCli {
  /**
   * An executor of the configured compose executable, with the connection's environment.
   */
  suspend fun createExecutor(config: DockerCloudConfiguration): CliExecutor {
    config.updateBinaryPaths()
    val exe = checkNotNull(config.dockerComposeExePath) { "Compose exe path is not specified" }
    // V2 is `docker compose`: the executor is then a DockerCli, which callers give the `compose` subcommand.
    if (config.isUseComposeV2()) return DockerCliExecutor(config, exe, emptyMap())
    return CliExecutor(exe, createEnvVars(config.cliConnectionHint), config.cliProcessCreator)
  }

  /**
   * The compose version as `version --short` prints it; V2 is run as `docker compose`.
   */
  suspend fun getVersion(config: DockerCloudConfiguration): String {
    val cli = config.createDockerComposeCli()
    val args = if (config.isUseComposeV2()) arrayOf("compose", "version", "--short") else arrayOf("version", "--short")
    return cli.run(args) { it.joinToString("\n").trim() }
  }
}
