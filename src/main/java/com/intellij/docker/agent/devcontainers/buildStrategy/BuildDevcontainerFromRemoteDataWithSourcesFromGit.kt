package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2
import com.intellij.docker.agent.util.composeConfig
import java.nio.file.Path

internal suspend fun DockerCli.computeComposeEnvFiles(files: List<Path>): List<String> {
  // Without interpolation the env file paths come back as written in the compose files, not with
  // variables substituted.
  return composeConfig(files = files.map { it.toString() },
                       additionalOptions = arrayOf("--no-interpolate")) // do not interpolate
    .services
    .entries.mapNotNull { (_, service) ->
      service?.envFile?.envFiles
    }.flatten()
    .map { it.path }
}

internal suspend fun DockerCli.computeComposeContexts(files: List<Path>): List<String> {
  return composeConfig(files = files.map { it.toString() }).buildContexts
}

// FIXME `build` key can be string for compose v1.
private val DockerComposeConfigurationV2.buildContexts: List<String>
  get() = services?.entries?.mapNotNull { (_, service) ->
    service.build?.context
  } ?: emptyList()

/**
 * Everything before the last slash, or an empty string when there is no slash; "a/b/c" gives
 * "a/b".
 */
internal val String.parentPath: String
  get() = substringBeforeLast("/", "")
