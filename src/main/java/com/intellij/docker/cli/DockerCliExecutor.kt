package com.intellij.docker.cli

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.updateBinaryPaths
import com.intellij.docker.agent.createEnvVars
import com.intellij.docker.agent.cli.DockerCli
import org.jetbrains.annotations.ApiStatus

/**
 * Executable path resolves in order: explicit exe, then config.dockerExePath; if both are null
 * construction fails. Entries in additionalEnvs override same-named variables built from the
 * connection hint.
 */
class DockerCliExecutor @ApiStatus.Obsolete @JvmOverloads constructor(
  config: DockerCloudConfiguration,
  exe: String? = null,
  additionalEnvs: Map<String, String>,
) : CliExecutor(exe ?: config.dockerExePath ?: error("Docker exe path should be specified"),
                createEnvVars(config.cliConnectionHint) + additionalEnvs, config.cliProcessCreator), DockerCli {
  companion object {
    suspend fun createLocal(
      additionalEnvs: Map<String, String> = emptyMap(),
    ): DockerCliExecutor {
      // Auto-detection is enabled before updateBinaryPaths so the default config gets its
      // executable path filled in.
      val config = DockerCloudConfiguration.createDefault().apply { autoDetectExePaths = true }
      config.updateBinaryPaths()
      return DockerCliExecutor(config, null, additionalEnvs)
    }

    suspend fun create(
      config: DockerCloudConfiguration,
      additionalEnvs: Map<String, String> = emptyMap(),
    ): DockerCliExecutor {
      // Paths are refreshed before construction because the constructor reads
      // config.dockerExePath.
      config.updateBinaryPaths()
      return DockerCliExecutor(config, null, additionalEnvs)
    }

    @ApiStatus.Internal
    suspend fun create(
      config: DockerCloudConfiguration,
      executablePath: String?,
      additionalEnvs: Map<String, String> = emptyMap(),
    ): DockerCliExecutor {
      // A null executablePath falls back to the refreshed config path.
      config.updateBinaryPaths()
      return DockerCliExecutor(config, executablePath, additionalEnvs)
    }

    val ENABLE_BUILDKIT_ENV: Pair<String, String> = "DOCKER_BUILDKIT" to "1"
    val DISABLE_CLI_HINTS_ENV: Pair<String, String> = "DOCKER_CLI_HINTS" to "false"
  }
}
