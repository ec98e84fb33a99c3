package com.intellij.docker.agent

/**
 * Credentials for a registry.
 */
class DockerAuthConfig(
  val username: String?,
  val password: String?,
  val email: String?,
  val serverAddress: String?,
)
