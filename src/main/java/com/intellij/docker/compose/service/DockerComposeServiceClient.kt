/*
 * Holds only the runtime; each call makes a fresh command builder on it, so two builders never
 * share settings. getInstance is the only way to obtain a client, and it builds a new one on every
 * call.
 */
package com.intellij.docker.compose.service

import com.intellij.docker.compose.service.commands.ComposeServiceExecCmd
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime

/**
 * Makes the `docker compose run` and `exec` commands of services on [dockerRuntime].
 */
class DockerComposeServiceClient private constructor(private val dockerRuntime: RemoteDockerRuntime) {
  fun runServiceCmd(): ComposeServiceRunCmd = ComposeServiceRunCmd(dockerRuntime)

  fun execServiceCmd(): ComposeServiceExecCmd = ComposeServiceExecCmd(dockerRuntime)

  companion object {
    @JvmStatic
    fun getInstance(dockerRuntime: RemoteDockerRuntime): DockerComposeServiceClient = DockerComposeServiceClient(dockerRuntime)
  }
}
