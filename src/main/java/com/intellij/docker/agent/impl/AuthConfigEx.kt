/*
 * Copies the agent's username, password, email and server address into a docker-java AuthConfig,
 * with the server address becoming the registry address.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.AuthConfig
import com.intellij.docker.agent.DockerAuthConfig

internal class AuthConfigEx(agentAuthConfig: DockerAuthConfig) : AuthConfig() {
  init {
    withUsername(agentAuthConfig.username)
    withPassword(agentAuthConfig.password)
    withEmail(agentAuthConfig.email)
    withRegistryAddress(agentAuthConfig.serverAddress)
  }
}
