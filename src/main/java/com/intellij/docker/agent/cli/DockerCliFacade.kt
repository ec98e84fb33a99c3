/*
 * Supplies host environment variables, a docker runner and a runner for any executable path.
 */
package com.intellij.docker.agent.cli

interface DockerCliFacade {
  suspend fun fetchHostEnvs(): Map<String, String>
  suspend fun docker(): DockerCli
  fun general(exePath: String): Cli
}
