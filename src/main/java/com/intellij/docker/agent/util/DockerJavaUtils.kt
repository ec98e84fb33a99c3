package com.intellij.docker.agent.util

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.command.InspectContainerResponse
import com.github.dockerjava.api.command.SyncDockerCmd
import com.github.dockerjava.api.model.AccessMode
import com.github.dockerjava.api.model.Bind
import com.github.dockerjava.api.model.BindOptions
import com.github.dockerjava.api.model.BindPropagation
import com.github.dockerjava.api.model.ExposedPort
import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.InternetProtocol
import com.github.dockerjava.api.model.Mount
import com.github.dockerjava.api.model.MountType
import com.github.dockerjava.api.model.PortBinding
import com.github.dockerjava.api.model.Ports
import com.github.dockerjava.api.model.Volume
import com.intellij.docker.agent.impl.CreateContainerCmdConfig
import com.intellij.docker.agent.impl.DockerAgentContainerInfo
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

/**
 * Runs the blocking docker-java command on the IO dispatcher; cancellation interrupts the waiting thread.
 */
suspend fun <T> SyncDockerCmd<T>.execOnIO(): T = runInterruptible(Dispatchers.IO) { exec() }

@JvmName("execCmdOnIO")
suspend fun <T> execOnIO(cmd: SyncDockerCmd<T>): T = cmd.execOnIO()

/**
 * The host config of the command, created and set first when the command has none.
 */
fun CreateContainerCmd.notNullizeHostConfig(): HostConfig =
  hostConfig ?: HostConfig.newHostConfig().also { withHostConfig(it) }

/**
 * Published ports, one entry per host binding. For an inspected container these are the ports the daemon actually
 * bound (so a port published without a host port shows the one assigned); when it has none, as a stopped container,
 * the configured bindings are used.
 */
fun CreateContainerCmd.getDockerPortBindings(): Array<DockerPortBinding>? {
  val bindings = (this as? DockerAgentContainerInfo)?.inspection?.networkSettings?.ports?.bindings?.takeIf { it.isNotEmpty() }
                 ?: hostConfig?.portBindings?.bindings
                 ?: return null
  return bindings.flatMap { (exposedPort, hostBindings) ->
    hostBindings.orEmpty().map { binding ->
      DockerPortBindingImpl().apply {
        containerPort = exposedPort.port
        protocol = exposedPort.protocol.toString()
        hostIp = binding.hostIp.nullize()
        hostPort = binding.hostPortSpec?.toIntOrNull()
      }
    }
  }.toTypedArray<DockerPortBinding>()
}

fun DockerPortBinding.toClientBinding(): PortBinding =
  PortBinding(Ports.Binding(hostIp, hostPort?.toString()),
              ExposedPort(containerPort, protocol.nullize()?.let(InternetProtocol::parse) ?: InternetProtocol.DEFAULT))

/**
 * Host binds of the command followed by its anonymous volumes (volumes that no bind targets).
 */
fun CreateContainerCmd.getVolumeBindings(): Array<DockerVolumeBinding>? {
  val binds = hostConfig?.binds.orEmpty()
  val volumes = volumes.orEmpty().filter { volume -> binds.none { it.volume.path == volume.path } }
  if (binds.isEmpty() && volumes.isEmpty()) return null
  return (binds.map { it.toString() }.map(DockerJavaUtilsVolumeBindingsNextResultClosure) +
          volumes.map { DockerVolumeBindingImpl(it.path, null, false) }).toTypedArray<DockerVolumeBinding>()
}

fun Array<DockerVolumeBinding>.mapToClientBinds(): Array<Bind> =
  map { Bind(it.hostPath, Volume(it.containerPath), AccessMode.fromBoolean(!it.isReadOnly)) }.toTypedArray()

/**
 * Bindings with a host path become binds of the host config, the others anonymous volumes.
 */
fun CreateContainerCmd.withVolumes(vararg volumeBindings: DockerVolumeBinding): CreateContainerCmd {
  val (binds, anonymous) = volumeBindings.partition { !it.hostPath.isNullOrEmpty() }
  if (anonymous.isNotEmpty()) withVolumes(anonymous.map { Volume(it.containerPath) })
  if (binds.isNotEmpty()) notNullizeHostConfig().withBinds(*binds.toTypedArray().mapToClientBinds())
  return this
}

/**
 * "NAME=value" entries; an entry without "=" has a null value.
 */
fun CreateContainerCmd.getEnvVars(): Array<DockerEnvVar>? =
  env?.map { DockerEnvVarImpl(it.substringBefore("="), if (it.contains("=")) it.substringAfter("=") else null) }
    ?.toTypedArray<DockerEnvVar>()

/**
 * A variable with a null value is passed by name only, so the container takes it from the daemon's environment.
 */
fun CreateContainerCmd.withEnv(envVars: Array<DockerEnvVar>): CreateContainerCmd =
  withEnv(envVars.map { envVar -> envVar.value?.let { "${envVar.name}=$it" } ?: envVar.name })

fun DockerMount.toClientMount(): Mount =
  Mount()
    .withType(MountType.valueOf(type.uppercase()))
    .withSource(source)
    .withTarget(target)
    .withReadOnly(readonly)
    .apply {
      bindPropagation?.let { propagation ->
        withBindOptions(BindOptions().withPropagation(BindPropagation.entries.first { it.name.replace("_", "") == propagation.uppercase() }))
      }
    }

/**
 * The configuration the inspected container was created with, as a create command that only carries it.
 */
fun InspectContainerResponse.toContainerCmdConfig(): CreateContainerCmd {
  val cmd = CreateContainerCmdConfig()
  config?.let { config ->
    // docker-java's setters reject null: only the values the engine reported are set.
    config.image?.let(cmd::withImage)
    config.labels?.let(cmd::withLabels)
    config.user?.let(cmd::withUser)
    config.workingDir?.let(cmd::withWorkingDir)
    config.hostName?.let(cmd::withHostName)
    config.domainName?.let(cmd::withDomainName)
    config.macAddress?.let(cmd::withMacAddress)
    config.attachStdin?.let(cmd::withAttachStdin)
    config.attachStdout?.let(cmd::withAttachStdout)
    config.attachStderr?.let(cmd::withAttachStderr)
    config.tty?.let(cmd::withTty)
    config.stdinOpen?.let(cmd::withStdinOpen)
    config.stdInOnce?.let(cmd::withStdInOnce)
    config.networkDisabled?.let(cmd::withNetworkDisabled)
    config.healthcheck?.let(cmd::withHealthcheck)
    config.cmd?.let { cmd.withCmd(*it) }
    config.entrypoint?.let { cmd.withEntrypoint(*it) }
    config.env?.let { cmd.withEnv(*it) }
    config.exposedPorts?.let { cmd.withExposedPorts(*it) }
    config.volumes?.let { volumes -> cmd.withVolumes(volumes.keys.map(::Volume)) }
    config.onBuild?.let { cmd.withOnBuild(it.toList()) }
    config.portSpecs?.let { cmd.withPortSpecs(*it) }
  }
  name?.let { cmd.withName(it.removePrefix("/")) }
  return cmd.withHostConfig(hostConfig)
}
