/*
 * Wraps one agent deployment as a suspend function over a coroutine scope. When invoked, it asks
 * the deployment config for an image builder tied to the deployer's server agent. It then returns
 * the container update result of deploying with that builder.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.agent.DockerAgentDeployment
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the agent deployment, building images with the docker CLI.
 */
internal class DockerContainerOrImageDeployerDeployClosure2x1(
  private val agentDeployment: DockerAgentDeployment,
  private val dockerAgentDeploymentConfig: DockerAgentDeploymentConfig,
  private val deployer: DockerContainerOrImageDeployer,
) : suspend (CoroutineScope) -> DockerAgentApplication.ContainerUpdateResult {
  override suspend fun invoke(p1: CoroutineScope): DockerAgentApplication.ContainerUpdateResult =
    agentDeployment.deploy(dockerAgentDeploymentConfig.getImageBuilder(deployer.context.agent))
}
