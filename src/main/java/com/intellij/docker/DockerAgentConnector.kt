/*
 * Connects the DockerAgent from a DockerCloudConfiguration by handing agent.connect three things:
 * a connection config, a CLI facade and an auth-provider factory. The facade reads host
 * environment variables from this process when the configuration has a local connection config,
 * and otherwise by running env through the configuration's process creator.
 */
package com.intellij.docker

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.DockerCloudConfiguration.Companion.hasLocalConnectionConfig
import com.intellij.docker.auth.DockerRegistryAwareAuthProvider
import com.intellij.docker.cli.CliExecutor
import com.intellij.util.EnvironmentUtil

internal class DockerAgentConnector(private val configuration: DockerCloudConfiguration, private val agent: DockerAgent) {
  suspend fun connect() {
    val cliFacade = object : DockerCliFacade {
      override suspend fun fetchHostEnvs(): Map<String, String> = if (configuration.hasLocalConnectionConfig()) {
        EnvironmentUtil.getEnvironmentMap()
      }
      else {
        // Each output line is trimmed and split at its first equals sign, so "A=b=c" gives A to
        // "b=c". A line with no equals sign maps to an empty value, and a repeated name keeps its
        // last value.
        general("env").execAsyncWithResult(emptyList()).await().stdOut
          .map { it.trim() }
          .associate { it.substringBefore("=") to it.substringAfter("=", "") }
      }

      override suspend fun docker(): DockerCli = configuration.createDockerCli()
      override fun general(exePath: String): Cli = CliExecutor(exePath, processCreator = configuration.cliProcessCreator)
    }

    val config = configuration.createConnectionConfig()
    // Every provider built for a docker config path is the default provider over this same facade,
    // wrapped in a registry-aware provider.
    val creator = DockerAuthProvider.Creator { dockerConfigPath ->
      DockerRegistryAwareAuthProvider(DockerAuthProvider.Default(cliFacade, dockerConfigPath))
    }
    agent.connect(config, cliFacade, creator)
  }
}
