package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.openapi.util.SystemInfo
import com.intellij.remoteServer.configuration.RemoteServer

const val DOCKER_SSH_CONFIGURATOR_ID = "DockerSshConnectionConfigurator"
const val DOCKER_SSH_CONFIG_ID = "DockerSshConnectionConfigurator.SshConfigId"

internal val DOCKER_DEFAULT_EXECUTABLE = if (SystemInfo.isWindows) "docker.exe" else "docker"
internal val DOCKER_COMPOSE_DEFAULT_EXECUTABLE = if (SystemInfo.isWindows) "docker-compose.exe" else "docker-compose"

/**
 * Null unless the configuration was made by the SSH configurator and stored an SSH config id.
 */
val RemoteServer<DockerCloudConfiguration>.sshId: String?
  get() = configuration.takeIf { it.customConfiguratorId == DOCKER_SSH_CONFIGURATOR_ID }
    ?.contributedData
    ?.get(DOCKER_SSH_CONFIG_ID)

/**
 * Matches the default name suffix only, so "/usr/bin/docker-compose" counts as v1 while "docker"
 * does not.
 */
internal fun String.isDockerComposeV1(): Boolean = endsWith(DOCKER_COMPOSE_DEFAULT_EXECUTABLE)
