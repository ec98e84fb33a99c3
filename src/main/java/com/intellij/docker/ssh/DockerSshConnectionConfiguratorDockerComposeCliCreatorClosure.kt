package com.intellij.docker.ssh

import com.intellij.docker.DockerBinaryPathsProvider
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.createEnvVars
import com.intellij.docker.cli.CliExecutor

/**
 * Compose runs as the local docker executable (`docker compose`); its process creator reaches the
 * remote engine through SSH, like the docker CLI.
 */
internal class DockerSshConnectionConfiguratorDockerComposeCliCreatorClosure : suspend (DockerCloudConfiguration) -> CliExecutor {
  override suspend fun invoke(config: DockerCloudConfiguration): CliExecutor {
    val cli = DockerBinaryPathsProvider.getInstanceAsync().getLocalDockerPath()
    return CliExecutor(cli, createEnvVars(config.cliConnectionHint), config.cliProcessCreator)
  }
}
