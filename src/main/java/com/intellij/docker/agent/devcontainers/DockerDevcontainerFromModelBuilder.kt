/*
 * Builds either a full devcontainer or only its image from a parsed devcontainer JSON model. It
 * turns the model into a Docker deployment config and runs that config through the agent's
 * deployment API, using a `docker buildx build` image builder. Both entry points share
 * deployWithResult, and the onlyImage flag decides whether container options are attached. A model
 * that names an image starts from that tag; otherwise a Dockerfile is required and a generated tag
 * is used. When enabled, a backend port is chosen that avoids ports already declared, and that
 * port is recorded as a container label.
 */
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
import com.github.dockerjava.api.model.Capability
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.cli.model.DockerRunCliParser
import com.intellij.docker.agent.impl.CreateContainerCmdConfig
import com.intellij.docker.agent.impl.toValidDockerRepoTag
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.util.toClientBinding
import com.intellij.docker.agent.util.toClientMount
import java.util.UUID

internal class DockerDevcontainerFromModelBuilder(
  config: DevcontainerBuildConfig,
  strategy: DevcontainerBuildStrategy,
) : DevcontainerFromModelBuilder(config, strategy) {

  override suspend fun buildDevcontainer(
    agent: DockerAgent,
    devcontainerDir: Path,
    pathMapper: DockerAgentPathMapper,
  ): Devcontainer {
    // Passing false makes createDeploymentConfig build container options, so the result is
    // expected to carry a created container.
    val deployResult = deployWithResult(false, agent, pathMapper, devcontainerDir)

    val containerId = deployResult.createdAgentContainer?.containerId ?: error("Cannot create devcontainer")
    // The container is looked up again by id to convert it into a Devcontainer; a failed lookup
    // throws from getOrThrow, while a missing one falls through to the error below.
    val container = agent.findContainer(containerId).getOrThrow()?.asDevcontainer()
    if (container != null) return container

    error("Cannot find devcontainer with id: $containerId")
  }

  override suspend fun buildImage(
    agent: DockerAgent,
    devcontainerDir: Path,
  ): DockerAgentImage {
    // Paths pass through an identity mapper; with onlyImage true no container options, and so no
    // mounts, are built.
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
    // The build arguments come from the deployment config, and the build runs in devcontainerDir
    // so relative paths resolve there.
    val imageBuilder = DockerCliImageBuilder.Default(
      cli = cli,
      args = listOf("buildx", "build") + deploymentConfig.asDockerBuildCommandlineArgs(),
      workingDirectory = devcontainerDir.toString()
    )

    val deployer = agent
      .createDeployment(deploymentConfig, pathMapper)

    return deployer.deploy(imageBuilder)
  }
}

internal fun createDeploymentConfig(
  config: DevcontainerBuildConfig,
  onlyImage: Boolean,
  devcontainerDir: Path,
): DockerAgentDeploymentConfig {
  val json = config.devcontainerJsonModel
  // Relative paths are resolved against devcontainerDir and normalized, e.g. "../Dockerfile" from
  // /p/.devcontainer becomes /p/Dockerfile.
  val dockerfile = json.effectiveDockerfile?.let { devcontainerDir.resolve(it).normalize() }
  val context = json.effectiveContext?.let { devcontainerDir.resolve(it).normalize() }
  // An explicit image wins; otherwise a Dockerfile build gets "jb-devcontainer-<name>" made valid
  // by toValidDockerRepoTag; with neither, no tags are set.
  val imageTag = json.image?.let { arrayOf(it) } ?: if (dockerfile != null) {
    // The name falls back to the devcontainer id label, then to a random UUID, so the tag is never
    // built from null.
    val imageName = json.name ?: config.labels["com.intellij.devcontainer.id"] ?: UUID.randomUUID().toString()
    val validTag = DockerRepoTag.fromString("jb-devcontainer-$imageName").toValidDockerRepoTag().fullyQualifiedReference
    arrayOf(validTag)
  }
  else emptyArray()
  val buildArgs: Array<DockerEnvVar>? = json.build?.args?.map { DockerEnvVarImpl(it.key, it.value) }?.toTypedArray()
  val customBuildOptions = buildList {
    json.build?.options?.let { addAll(it) }
    json.build?.target?.let { addAll(listOf("--target", it)) }
    // Options keep this order: raw options, then --target, then --cache-from joined by commas,
    // e.g. [a, b] gives "--cache-from", "a,b"; an empty list adds nothing.
    json.build?.cacheFrom?.takeIf { it.isNotEmpty() } ?.let { addAll(listOf("--cache-from", it.joinToString(separator = ","))) }
  }.toTypedArray()
  val dockerMounts = buildList {
    json.mounts?.let { addAll(it) }
    json.workspaceMount?.let { add(it) }
  }
  // appPort entries that fail to parse are dropped silently rather than failing the build.
  val appPorts = json.appPort
    ?.mapNotNull {
      kotlin.runCatching {
        DockerPortBindingImpl.fromString(it)
      }.getOrNull()
    }
    ?: emptyList()
  // A mutable copy is made so that the backend port and name labels do not change config.labels.
  val labels = config.labels.toMutableMap()
  json.name?.let {
    labels["com.intellij.devcontainer.presentable.name"] = it
  }
  val additionalPorts = if (DevcontainerFromModelBuilder.shouldExposeBackendPort()) {
    // runArgs are parsed into a throwaway command only to learn which container ports they already
    // bind.
    val portsFromRunOptions = json.runArgs?.let { args ->
      val newCommand = CreateContainerCmdConfig()
      DockerRunCliParser().apply {
        contextFolder = context?.toFile() ?: dockerfile?.parent?.toFile()
        parse(newCommand, args.toTypedArray())
      }
      newCommand.hostConfig?.portBindings?.bindings?.keys?.map { it.port } ?: emptySet()
    } ?: emptySet()
    // For example, if appPorts hold 12345 and runArgs bind 12346, the backend port becomes 12347.
    val backendPort = findAvailableBackendPort(appPorts.map { it.containerPort }.toSet() + portsFromRunOptions)
    labels += "com.intellij.devcontainer.backend.port" to backendPort.containerPort.toString()
    listOf(backendPort)
  }
  else emptyList()
  val containerConfig = if (onlyImage) null else DockerDeploymentConfig.ForContainer(customRunOptions = json.runArgs) { cmd -> cmd.apply {
    // The entrypoint is /bin/sh unless the JSON sets overrideCommand to false and the config gives
    // no override.
    val entry = if (json.overrideCommand == false && config.overrideCommand == null) null else listOf("/bin/sh")
    entry?.let { withEntrypoint(it) }
    json.containerUser?.let { withUser(it) }
    withLabels(labels)
    // An explicit config command takes precedence, then the default command, unless the JSON
    // disables overriding.
    val command = config.overrideCommand
                  ?: (if (json.overrideCommand == false) null else DevcontainerFromModelBuilder.DEFAULT_OVERRIDE_COMMAND.toList())
    command?.let { withCmd(it) }
    json.containerEnv?.let { env -> withEnv(env.map { it.key + "=" + it.value }) }
    hostConfig?.apply {
      withPortBindings((additionalPorts + appPorts).map { it.toClientBinding() })
      withInit(json.init == true)
      withPrivileged(json.privileged == true)
      withSecurityOpts(json.securityOpt.orEmpty())
      withMounts(dockerMounts.map { it.toClientMount() })
      // Each capAdd name must exactly match a Capability constant name.
      withCapAdd(*(json.capAdd?.mapNotNull { Capability.valueOf(it) }?.toTypedArray() ?: emptyArray()))
    }
  } }
  // Image-based configs pass no imageTags, because the image already names the tag.
  return if (json.image != null) {
    DockerDeploymentConfig.FromTag(
      json.image,
      buildArgs = buildArgs,
      customBuildOptions = customBuildOptions,
      containerOptions = containerConfig,
    )
  }
  else {
    // Without either an image or a Dockerfile, there is nothing to deploy.
    if (dockerfile == null) error("Any build args is not specified")
    DockerDeploymentConfig.FromFile(
      dockerfile.toFile(),
      buildArgs = buildArgs,
      customBuildOptions = customBuildOptions,
      contextFolder = context?.toFile(),
      imageTags = imageTag,
      containerConfig = containerConfig,
    )
  }
}

// Picks the first container port starting from 12345 that is not already taken
private fun findAvailableBackendPort(ports: Set<Int>): DockerPortBindingImpl {
  // The scan goes up one port at a time, so the result is the lowest free port at or above 12345.
  var freePort = 12345
  while (freePort in ports) freePort++
  return DockerPortBindingImpl().apply {
    containerPort = freePort
    // The backend port is bound on all host interfaces.
    hostIp = "0.0.0.0"
  }
}
