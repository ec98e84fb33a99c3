package com.intellij.clouds.docker.devcontainers.cli.agent

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.DockerConnectionInfo
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.agent.createEnvVars
import com.intellij.docker.agent.loadDockerConnectionDefaults
import kotlinx.coroutines.CoroutineScope

private const val DEFAULT_DOCKER_HOST = "unix:///var/run/docker.sock"

/**
 * Connects an agent to the engine named by DOCKER_HOST (with DOCKER_TLS_VERIFY and
 * DOCKER_CERT_PATH), else by the daemon's options file, else to the local socket. The agent lives
 * in [parentDisposable]: the work it starts in the background is part of that scope. The `docker`
 * command lines it runs are pointed at the same engine.
 */
suspend fun initializeDockerAgent(parentDisposable: CoroutineScope): DockerAgent {
  val connection = loadDockerConnectionDefaults() ?: DockerConnectionInfo(DEFAULT_DOCKER_HOST, null)
  val cliFacade = LocalCliFacade(connection.createEnvVars())
  val agent = DockerAgent.createInstance(parentDisposable)
  agent.connect(DockerAgentConfig.Impl(connection.apiUrl, connection.certificatesPath), cliFacade) { dockerConfigPath ->
    DockerAuthProvider.Default(cliFacade, dockerConfigPath)
  }
  return agent
}

/**
 * Command lines run as processes of this machine; `docker` gets the environment that names the
 * engine.
 */
private class LocalCliFacade(private val dockerEnvs: Map<String, String>) : DockerCliFacade {
  override suspend fun fetchHostEnvs(): Map<String, String> = System.getenv()

  override suspend fun docker(): DockerCli = LocalCli("docker", dockerEnvs)

  override fun general(exePath: String): Cli = LocalCli(exePath, emptyMap())
}
