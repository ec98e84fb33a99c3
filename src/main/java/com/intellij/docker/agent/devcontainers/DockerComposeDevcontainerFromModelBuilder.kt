package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.cli.AsyncCliProcess
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.agent.cli.model.DockerCliImageBuilder
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerFromRemoteDataWithSourcesFromGit
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.terminal.pipe.pty
import com.intellij.docker.agent.util.composeConfig
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.safeCatching
import io.ktor.util.logging.error
import java.nio.file.Files
import java.nio.file.Path
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Builds a devcontainer from a docker compose project: the service named in the model is brought
 * up together with a temporary override file.
 */
internal class DockerComposeDevcontainerFromModelBuilder(
  config: DevcontainerBuildConfig,
  strategy: DevcontainerBuildStrategy,
) : DevcontainerFromModelBuilder(config, strategy) {

  override suspend fun buildDevcontainer(agent: DockerAgent,
                                         devcontainerDir: Path,
                                         pathMapper: DockerAgentPathMapper,
  ): Devcontainer {
    // Both the service name and a non-empty list of compose files are required; either missing
    // fails before any process starts.
    val serviceName = config.devcontainerJsonModel.dockerComposeService ?: error("Cannot find compose service in the model")
    val composeFiles = config.devcontainerJsonModel.dockerComposeFiles.nullize() ?: error("Cannot find compose files in the model")

    // Create and run docker-compose project
    val tempOverrideFile = createTempOverrideFile(devcontainerDir, config, pathMapper)
    val composeClientResult = try {
      composeUp(agent = agent,
                files = composeFiles + tempOverrideFile.toString(),
                services = listOf(serviceName),
                workingDir = devcontainerDir,
                args = arrayOf("--force-recreate"))
    }
    catch (t: Throwable) {
      // The override file must not outlive a failed compose run, so it is removed here before the
      // exception propagates.
      Files.deleteIfExists(tempOverrideFile)
      throw t
    }
    Files.deleteIfExists(tempOverrideFile)
    // failures here are ignored
    safeCatching {
      prepareComposeDevcontainer(agent, composeFiles, devcontainerDir, this, serviceName)
    }

    // The exit code is checked only after prepareComposeDevcontainer has run, so that step happens
    // even when compose up failed.
    if (composeClientResult.exitCode != 0) {
      throw RuntimeException("`docker-compose` process finished with exit code ${composeClientResult.exitCode}")
    }
    // Find created container ("the devcontainer")
    return withTimeoutOrNull(10_000) {
      findComposeContainer(agent, tempOverrideFile, serviceName)
    }?.let { Devcontainer.asDevcontainer(it) } ?: error("Cannot find created docker compose devcontainer")
  }

  override suspend fun buildImage(agent: DockerAgent, devcontainerDir: Path): DockerAgentImage {
    val composeFiles = config.devcontainerJsonModel.dockerComposeFiles.nullize() ?: error("Cannot find compose files in the model")
    val serviceName = config.devcontainerJsonModel.dockerComposeService ?: error("Cannot find compose service in the model")
    val docker = agent.cliFacade.docker()
    val config = docker.composeConfig(composeFiles, devcontainerDir.toString())
    val service = config.services[serviceName] ?: error("Cannot find $serviceName in the docker compose config.")
    // A service with an image and no build section is pulled as a tag and returned directly;
    // otherwise the compose services are built and the image is looked up by id.
    val imageId = if (service.image != null && service.build == null) {
      // FROM docker-compose.yml reference
      val pullConfig = DockerDeploymentConfig.FromTag(service.image)
      val deploy = agent.createDeployment(pullConfig) { this }.deploy()
      return deploy.agentImage ?: error("Cannot build docker compose image.")
    } else {
      // docker-compose build
      val serviceNames = computeComposeServicesForRun(this.config.devcontainerJsonModel)
      val docker = agent.cliFacade.docker()
      val imageBuilder = DockerCliImageBuilder.Compose(docker, composeFiles = composeFiles, services = serviceNames, workingDir = devcontainerDir.toString())
      val builtImage = imageBuilder.build()
      builtImage[serviceName]?.imageId ?: error("Cannot build docker compose image.")
    }
    return  agent.findImageByIdOrTag(imageId).getOrThrow() ?: error("Cannot find image with id: $imageId")
  }

  private suspend fun composeUp(agent: DockerAgent, files: Collection<String>, services: Collection<String>, workingDir: Path, args: Array<String>): ProcessResult {
    val messagesPrinter = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)
    val pipe = messagesPrinter?.let { DockerTerminalPipe.WithTty.asPipe(it) }
    // Each file becomes its own "-f" pair, e.g. [a.yml, b.yml] gives -f a.yml -f b.yml.
    val filesArgs = files.flatMap { listOf("-f", it) }.toTypedArray()
    val cli = agent.cliFacade.docker()

    // Builds from git sources get an explicit compose project name
    val projectName = if (strategy is BuildDevcontainerFromRemoteDataWithSourcesFromGit) {
      val composeConfig = safeCatching { cli.composeConfig(files, workingDir.toString()) }
      val pnr = if (composeConfig.isSuccess) {
        val projectName = composeConfig.getOrThrow()
        // For git-sourced builds the name is the git-derived part, an underscore, then the compose
        // project name or "devcontainer" when it has none.
        DevcontainerBuildStrategy.GitData.computeProjectName(strategy.gitData) + "_" + (projectName.name ?: "devcontainer")
      } else {
        null
      }
      // A failed compose config is only logged; compose then runs without -p.
      composeConfig.exceptionOrNull()?.let { logger.error(it) }
      pnr
    } else {
      null
    }

    val projectNameArgs = projectName?.let {
      // The project name is lowercased before it is passed with -p.
      arrayOf("-p", projectName.lowercase())
    } ?: arrayOf()

    // Project and file options precede "up", and the extra args precede the service names.
    val cmdArgs = listOf("compose", *projectNameArgs, *filesArgs, "up", "-d", *args, *services.toTypedArray())
    val pty = pipe?.pty
    val clientResult: AsyncCliProcess = cli.execAsyncWithResult(
      cmdArgs,
      onStdErr = { pipe?.printError(it) },
      onStdOut = { pipe?.print(it) },
      path = workingDir.toString(),
      options = pty
    )
    val result = clientResult.await()
    return result
  }
}
