package com.intellij.docker.agent

import org.jetbrains.annotations.NonNls

/**
 * Variable names as read from and exported to the Docker client environment.
 */
object DockerEnvs {
  /**
   * Full address of a Docker host, for example:
   * `http://remotehost:2375` or to use local pipe `npipe://`
   */
  @NonNls
  const val DOCKER_HOST_ENV_VAR: String = "DOCKER_HOST"

  /**
   * Enables TLS for the connection to the Docker host.
   */
  @NonNls
  const val DOCKER_TLS_VERIFY_ENV_VAR: String = "DOCKER_TLS_VERIFY"

  /**
   * Path to a Docker machine certificates. Must contain these files:
   * ca.pem
   * cert.pem
   * key.pem
   */
  @NonNls
  const val DOCKER_CERT_PATH_ENV_VAR: String = "DOCKER_CERT_PATH"
}
