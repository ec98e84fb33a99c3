/*
 * Builds a dev container from a compose-based devcontainer model. It writes a temporary compose
 * override file derived from the model, then runs `docker compose up -d` with the model's compose
 * files plus that override, and finally waits for the resulting container. The override file is
 * deleted once compose up returns or throws. buildImage either pulls the service's image or runs a
 * compose build. createComposeModel turns the model's mounts, ports, labels, user, command and
 * volumes into a single v2 compose service.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.cli.AsyncCliProcess
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.agent.cli.model.DockerCliImageBuilder
import com.intellij.docker.agent.devcontainers.Devcontainer.Companion.asDevcontainer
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
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.DockerComposeConfigurationSerializer
import com.intellij.docker.agent.compose.beans.DockerComposeEnvironment
import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.agent.compose.beans.ServiceVolume
import com.intellij.docker.agent.compose.beans.ServiceVolumeLongSyntax
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2Builder
import com.intellij.docker.agent.compose.beans.v2.DockerComposeServiceV2
import com.intellij.docker.agent.compose.beans.v2.DockerComposeVolumeV2
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.util.MD5
import com.intellij.docker.agent.util.escapeDollarSigns
import java.io.StringWriter
import kotlin.io.path.createTempFile
import kotlin.io.path.writeText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Uses the inherited config (model and labels) and strategy; the strategy only affects the compose
 * project name in composeUp.
 */
internal class DockerComposeDevcontainerFromModelBuilder(
  config: DevcontainerBuildConfig,
  strategy: DevcontainerBuildStrategy,
) : DevcontainerFromModelBuilder(config, strategy) {

  /**
   * Order matters: write the override, run compose up, delete the override, try the service build
   * step, check the exit code, then look up the container.
   */
  override suspend fun buildDevcontainer(agent: DockerAgent,
                                         devcontainerDir: Path,
                                         pathMapper: DockerAgentPathMapper,
  ): Devcontainer {
    // A model without a compose service or compose files fails here via error(), before any file
    // is created.
    val serviceName = config.devcontainerJsonModel.dockerComposeService ?: error("Cannot find compose service in the model")
    val composeFiles = config.devcontainerJsonModel.dockerComposeFiles.nullize() ?: error("Cannot find compose files in the model")

    // Create and run docker-compose project
    val tempOverrideFile = createTempOverrideFile(devcontainerDir, config, pathMapper)
    // The override path goes last in the -f list, so compose merges it over the model's own files.
    val composeClientResult = try {
      composeUp(agent = agent,
                files = composeFiles + tempOverrideFile.toString(),
                services = listOf(serviceName),
                workingDir = devcontainerDir,
                args = arrayOf("--force-recreate"))
    }
    catch (t: Throwable) {
      // Removes the temporary override before rethrowing, so a failed compose call leaves no file
      // behind.
      Files.deleteIfExists(tempOverrideFile)
      throw t
    }
    Files.deleteIfExists(tempOverrideFile)
    // failures here are ignored
    safeCatching {
      // Runs even when compose exited non-zero, because the exit code is checked only afterwards;
      // any exception it throws is swallowed.
      buildDevcontainerServices(agent, composeFiles, devcontainerDir, this@DockerComposeDevcontainerFromModelBuilder, serviceName)
    }

    if (composeClientResult.exitCode != 0) {
      throw RuntimeException("`docker-compose` process finished with exit code ${composeClientResult.exitCode}")
    }
    // Find created container ("the devcontainer")
    return withTimeoutOrNull(10_000) {
      // Waits up to 10 seconds (10_000 ms); a timeout yields null, which ends in the "Cannot find"
      // error.
      waitForOverrideContainer(agent, tempOverrideFile, serviceName)
    }?.asDevcontainer() ?: error("Cannot find created docker compose devcontainer")
  }

  /**
   * Resolves the merged compose config to find the service, then gets its image by pulling or by
   * building.
   */
  override suspend fun buildImage(agent: DockerAgent, devcontainerDir: Path): DockerAgentImage {
    val composeFiles = config.devcontainerJsonModel.dockerComposeFiles.nullize() ?: error("Cannot find compose files in the model")
    val serviceName = config.devcontainerJsonModel.dockerComposeService ?: error("Cannot find compose service in the model")
    val docker = agent.cliFacade.docker()
    // This local `config` shadows the class property, which is why the build branch uses
    // `this.config`.
    val config = docker.composeConfig(composeFiles, devcontainerDir.toString())
    val service = config.services[serviceName] ?: error("Cannot find $serviceName in the docker compose config.")
    // A service with an image and no build section is pulled; any service with a build section is
    // built with compose.
    val imageId = if (service.image != null && service.build == null) {
      // FROM docker-compose.yml reference
      val pullConfig = DockerDeploymentConfig.FromTag(service.image)
      val deploy = agent.createDeployment(pullConfig) { it }.deploy()
      // This `return` leaves buildImage directly, so the pulled image skips the findImageByIdOrTag
      // lookup below.
      return deploy.agentImage ?: error("Cannot build docker compose image.")
    } else {
      // docker-compose build
      val serviceNames = this.config.devcontainerJsonModel.computeComposeServicesForRun()
      val docker = agent.cliFacade.docker()
      val imageBuilder = DockerCliImageBuilder.Compose(docker, composeConfigurationFiles = composeFiles, services = serviceNames, workingDirectory = devcontainerDir.toString())
      val builtImage = imageBuilder.build()
      // Only the requested service's entry is read from the built map, even if more services were
      // built with it.
      builtImage[serviceName]?.imageId ?: error("Cannot build docker compose image.")
    }
    return  agent.findImageByIdOrTag(imageId).getOrThrow() ?: error("Cannot find image with id: $imageId")
  }

  /**
   * Streams compose output to the coroutine's messages printer when there is one; without one,
   * output and errors are dropped.
   */
  internal suspend fun composeUp(agent: DockerAgent, files: Collection<String>, services: Collection<String>, workingDir: Path, args: Array<String>): ProcessResult {
    val messagesPrinter = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)
    val pipe = messagesPrinter?.let { DockerTerminalPipe.WithTty.asPipe(it) }
    // For example, files ["a.yml", "b.yml"] become -f a.yml -f b.yml.
    val filesArgs = files.flatMap { listOf("-f", it) }.toTypedArray()
    val cli = agent.cliFacade.docker()

    // Builds from git sources get an explicit compose project name
    val projectName = if (strategy is BuildDevcontainerFromRemoteDataWithSourcesFromGit) {
      val composeConfig = safeCatching { cli.composeConfig(files, workingDir.toString()) }
      val pnr = if (composeConfig.isSuccess) {
        val projectName = composeConfig.getOrThrow()
        // The name is the git-derived prefix, "_", then the compose project's name, or
        // "devcontainer" when that name is null.
        DevcontainerBuildStrategy.GitData.computeProjectName(strategy.gitData) + "_" + (projectName.name ?: "devcontainer")
      } else {
        null
      }
      // A failed config read is logged and leaves the project name null, so compose up still runs
      // without -p.
      composeConfig.exceptionOrNull()?.let { logger.error(it) }
      pnr
    } else {
      null
    }

    val projectNameArgs = projectName?.let {
      // Lowercased because compose rejects project names with uppercase letters.
      arrayOf("-p", projectName.lowercase())
    } ?: arrayOf()

    // Gives, for example, compose -p x_app -f a.yml -f override.yml up -d --force-recreate svc.
    val cmdArgs = listOf("compose", *projectNameArgs, *filesArgs, "up", "-d", *args, *services.toTypedArray())
    val pty = pipe?.pty
    val clientResult: AsyncCliProcess<ProcessResult> = cli.execAsyncWithResult(
      cmdArgs,
      handleError = { pipe?.printError(it) },
      handleOutput = { pipe?.print(it) },
      workDirectory = workingDir.toString(),
      pty = pty
    )
    // Returns the result whatever the exit code; callers check it.
    val result = clientResult.await()
    return result
  }
}

/**
 * Serializes to memory first, writes on the IO dispatcher, and returns the same path for chaining.
 */
private suspend fun Path.writeModel(config: DockerComposeConfiguration): Path {
  val content = StringWriter()
  DockerComposeConfigurationSerializer.newInstance().serialize(content, config)
  withContext(Dispatchers.IO) {
    writeText(content.toString())
  }
  return this
}

private suspend fun Path.createTempOverrideFile(): Path = withContext(Dispatchers.IO) {
  // Creates a uniquely named file inside the devcontainer directory, so concurrent builds get
  // separate overrides.
  createTempFile(this@createTempOverrideFile, "devcontainer-docker-compose.override.", ".yml")
}

internal suspend fun createTempOverrideFile(
  devcontainerDir: Path,
  config: DevcontainerBuildConfig,
  pathMapper: DockerAgentPathMapper,
): Path {
  val overrideFile: Path = devcontainerDir
    .createTempOverrideFile()
  // The model is built after the empty file already exists on disk.
  val configuration = createComposeModel(devcontainerDir, config, pathMapper)
  return overrideFile.writeModel(configuration)
}

private fun createComposeModel(devcontainerDir: Path, config: DevcontainerBuildConfig, pathMapper: DockerAgentPathMapper): DockerComposeConfiguration {
  val composeV2Builder = DockerComposeConfigurationV2Builder()
  val model = config.devcontainerJsonModel
  val mounts: MutableList<DockerMount> = ArrayList()
  model.mounts?.let { mounts.addAll(it) }
  // The workspace mount is added after the model's other mounts.
  model.workspaceMount?.let { mounts.add(it) }
  // Host sources pass through the path mapper; a null source stays null.
  val volumes: List<ServiceVolumeLongSyntax> = mounts.map {
    ServiceVolume.longSyntax(
      it.type,
      it.source?.let(pathMapper::mapPath),
      it.target,
      it.readonly)
  }
  // Only the named service is overridden; the caller has already checked that the name is set.
  val service = composeV2Builder.addService(model.dockerComposeService!!)
  val effectiveDockerfile = model.effectiveDockerfile
  effectiveDockerfile?.let {
    // A Dockerfile makes compose build the service under a name tied to this directory and
    // Dockerfile, with pull policy "build".
    service.withImage(getOverriddenImageName(devcontainerDir, it))
    service.withPullPolicy(DockerComposeServiceV2.PullPolicy.build)
    service.withBuild(".", it)
  }
  model.init?.let { service.withInit(it) }
  model.privileged?.let { service.withPrivileged(it) }
  model.containerEnv?.let { service.withEnvironment(it) }
  // appPort entries that fail to parse are dropped without an error.
  val appPorts = model.appPort
    ?.mapNotNull { runCatching { DockerPortBindingImpl.fromString(it) }.getOrNull() }
    ?: emptyList()
  // Copied so the shared config labels are not changed.
  val labels = config.labels.toMutableMap()
  model.name?.let {
    labels["com.intellij.devcontainer.presentable.name"] = it
  }
  val debugOptions = if (DevcontainerFromModelBuilder.shouldExposeBackendPort()) {
    val options = DockerPortBindingImpl().apply {
      containerPort = 12345
      hostIp = "0.0.0.0"
    }
    labels["com.intellij.devcontainer.backend.port"] = options.containerPort.toString()
    listOf(options)
  }
  else {
    emptyList()
  }
  // Protocols other than "tcp" or "udp", including null, map to TCP.
  val ports = (debugOptions + appPorts).map {
    DockerComposePort(
      it.hostIp,
      it.hostPort,
      it.containerPort,
      when (it.protocol) {
        "tcp" -> DockerComposePort.Protocol.TCP
        "udp" -> DockerComposePort.Protocol.UDP
        else -> DockerComposePort.Protocol.TCP
      }
    )
  }
  service.withPorts(ports)
  model.containerUser?.let { service.withUser(it) }
  // Dollar signs are escaped so compose does not treat them as variable references in label
  // values.
  service.withLabels(DockerComposeEnvironment(escapeDollarSigns(labels.toMap())!!))
  // Only an explicit false keeps the image's own command; null or true replaces it and sets
  // /bin/sh as the entrypoint.
  if (model.overrideCommand != false) {
    service.withCommand(*(config.overrideCommand?.toTypedArray() ?: DevcontainerFromModelBuilder.DEFAULT_OVERRIDE_COMMAND))
    service.withEntrypoint("/bin/sh")
  }
  model.securityOpt?.let { service.withSecurityOpt(*it.toTypedArray()) }
  model.capAdd?.let { service.withCapAdd(*it.toTypedArray()) }

  service.withBindVolumes(volumes.toTypedArray<ServiceVolume>())
  // Only named volumes are declared at top level; a "volume" mount without a source fails on `!!`.
  volumes.filter { it.type == "volume" }.forEach {
    composeV2Builder.addVolume(it.source!!, DockerComposeVolumeV2().apply {
      external = isExternal(it.source, mounts)
    })
  }

  return composeV2Builder.build()
}

// A named volume counts as external unless its mount explicitly says otherwise.
private fun isExternal(source: String, mounts: List<DockerMount>): Boolean =
  mounts.firstOrNull { it.source == source }?.external != false

// The image name is derived from the working directory and the Dockerfile content.
private fun getOverriddenImageName(workingDir: Path, dockerFile: String): String {
  // Resolved against the working directory; a missing file fails before anything is hashed.
  val dockerFilePath = workingDir.resolve(dockerFile)
  if (!Files.exists(dockerFilePath)) {
    error("File $dockerFile is not found at $workingDir")
  }

  val content = Files.readString(dockerFilePath)
  // Hashes the directory string plus the Dockerfile text, so editing the Dockerfile or moving the
  // directory gives a different image name.
  return "jb-devcontainer-" + MD5.getHash(workingDir.toString() + content)
}
