package com.intellij.docker.remote

import com.intellij.execution.configuration.EnvironmentVariablesData

/**
 * A service of a Compose project: the configuration files, the service and the environment the compose tool runs with.
 */
interface DockerComposeCredentialsHolder {
  fun getComposeFilePaths(): List<String>

  fun getComposeServiceName(): String

  fun getEnvs(): EnvironmentVariablesData
}
