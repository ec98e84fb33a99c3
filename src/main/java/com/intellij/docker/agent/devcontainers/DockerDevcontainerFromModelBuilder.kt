package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.cli.model.DockerCliImageBuilder
import com.intellij.docker.agent.cli.model.asDockerBuildCommandlineArgs
import com.intellij.docker.agent.devcontainers.Devcontainer.Companion.asDevcontainer
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import java.nio.file.Path

internal class DockerDevcontainerFromModelBuilder(
  config: DevcontainerBuildConfig,
  strategy: DevcontainerBuildStrategy,
) : DevcontainerFromModelBuilder(config, strategy) {

  override suspend fun buildDevcontainer(
    agent: DockerAgent,
    devcontainerDir: Path,
    pathMapper: DockerAgentPathMapper,
  ): Devcontainer {
    val deployResult = deployWithResult(false, agent, pathMapper, devcontainerDir)

    // A deployment that returns no created container is treated as a failed build rather than a
    // partial result.
    val containerId = deployResult.createdAgentContainer?.containerId ?: error("Cannot create devcontainer")
    // getOrThrow rethrows a lookup failure; a container that is not found or does not convert to a
    // devcontainer falls through to the error below.
    val container = agent.findContainer(containerId).getOrThrow()?.asDevcontainer()
    if (container != null) return container

    error("Cannot find devcontainer with id: $containerId")
  }

  override suspend fun buildImage(
    agent: DockerAgent,
    devcontainerDir: Path,
  ): DockerAgentImage {
    // The identity lambda is the path mapper here: building only an image starts no container, so
    // paths need no translation.
    val deployResult = deployWithResult(true, agent, { it }, devcontainerDir)
    return deployResult.agentImage ?: error("Cannot create image")
  }

  private suspend fun deployWithResult(
    onlyImage: Boolean,
    agent: DockerAgent,
    pathMapper: DockerAgentPathMapper,
    devcontainerDir: Path,
  ): DockerAgentApplication.ContainerUpdateResult {
    val deploymentConfig = createDeploymentConfig(config, onlyImage, devcontainerDir)

    val cli = agent.cliFacade.docker()
    // The build runs through "docker buildx build", so the CLI must have the buildx plugin; the
    // devcontainer directory is the build context.
    val imageBuilder = DockerCliImageBuilder.Default(
      cli = cli,
      command = listOf("buildx", "build") + deploymentConfig.asDockerBuildCommandlineArgs(),
      localBuilderDir = devcontainerDir.toString()
    )

    val deployer = agent
      .createDeployment(deploymentConfig, pathMapper)

    return deployer.deploy(imageBuilder)
  }
}
