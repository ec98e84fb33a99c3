/*
 * Builds a Docker command-line executor from a cloud configuration and adds an inspect helper for
 * runtime objects. Every factory calls updateBinaryPaths on the configuration before constructing,
 * so the constructor reads the exe path only after that call. Environment variables combine those
 * derived from the connection hint with the caller's map.
 */
package com.intellij.docker.cli

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.createEnvVars
import com.intellij.docker.runtimes.DockerContainerRuntime
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.runtimes.DockerPhysicalRuntime
import com.intellij.docker.runtimes.DockerVolumeRuntime
import com.intellij.docker.updateBinaryPaths
import org.jetbrains.annotations.ApiStatus

/**
 * The executable is the explicit exe if given, else the configuration's dockerExePath; if both are
 * null, error throws IllegalStateException. In the env merge the caller's entries win on duplicate
 * keys.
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
      // autoDetectExePaths is set before updateBinaryPaths runs, so that call sees the flag.
      val config = DockerCloudConfiguration.createDefault().apply { autoDetectExePaths = true }
      config.updateBinaryPaths()
      return DockerCliExecutor(config, null, additionalEnvs)
    }

    suspend fun create(
      config: DockerCloudConfiguration,
      additionalEnvs: Map<String, String> = emptyMap(),
    ): DockerCliExecutor {
      config.updateBinaryPaths()
      return DockerCliExecutor(config, null, additionalEnvs)
    }

    @ApiStatus.Internal
    suspend fun create(
      config: DockerCloudConfiguration,
      executablePath: String?,
      additionalEnvs: Map<String, String> = emptyMap(),
    ): DockerCliExecutor {
      config.updateBinaryPaths()
      return DockerCliExecutor(config, executablePath, additionalEnvs)
    }

    val ENABLE_BUILDKIT_ENV: Pair<String, String> = "DOCKER_BUILDKIT" to "1"
    val DISABLE_CLI_HINTS_ENV: Pair<String, String> = "DOCKER_CLI_HINTS" to "false"
  }
}

@JvmOverloads
suspend fun DockerPhysicalRuntime<*>.inspect(format: String? = null): String {
  // Each of the four runtime kinds maps to the CLI object type name paired with its id; any other
  // subtype throws RuntimeException.
  val (type, id) = when (this) {
    is DockerImageRuntime -> "image" to id
    is DockerVolumeRuntime -> "volume" to id
    is DockerNetworkRuntime -> "network" to id
    is DockerContainerRuntime -> "container" to id
    else -> throw RuntimeException("Unknown runtime type ${this::class.simpleName}")
  }
  val cli: DockerCli = context.agent.cliFacade.docker()
  return cli.inspect(type, id, format)
}
