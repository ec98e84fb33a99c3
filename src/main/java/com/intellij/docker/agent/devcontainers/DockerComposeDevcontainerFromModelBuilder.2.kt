package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgentPathMapper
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
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createTempFile
import kotlin.io.path.writeText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun Path.writeModel(config: DockerComposeConfiguration): Path {
  val content = StringWriter()
  DockerComposeConfigurationSerializer.newInstance().serialize(content, config)
  withContext(Dispatchers.IO) {
    writeText(content.toString())
  }
  return this
}

private suspend fun Path.createTempOverrideFile(): Path = withContext(Dispatchers.IO) {
  createTempFile(this@createTempOverrideFile, "devcontainer-docker-compose.override.", ".yml")
}

internal suspend fun createTempOverrideFile(
  devcontainerDir: Path,
  config: DevcontainerBuildConfig,
  pathMapper: DockerAgentPathMapper,
): Path {
  // The override file is created before the model is built, so it stays behind empty if building
  // the model throws.
  val overrideFile: Path = devcontainerDir
    .createTempOverrideFile()
  val configuration = createComposeModel(devcontainerDir, config, pathMapper)
  return overrideFile.writeModel(configuration)
}

private fun createComposeModel(devcontainerDir: Path, config: DevcontainerBuildConfig, pathMapper: DockerAgentPathMapper): DockerComposeConfiguration {
  val composeV2Builder = DockerComposeConfigurationV2Builder()
  val model = config.devcontainerJsonModel
  val mounts: MutableList<DockerMount> = ArrayList()
  model.mounts?.let { mounts.addAll(it) }
  model.workspaceMount?.let { mounts.add(it) }
  val volumes: List<ServiceVolumeLongSyntax> = mounts.map {
    ServiceVolume.longSyntax(
      it.type,
      pathMapper.mapPath(it.source),
      it.target,
      it.readonly)
  }
  // A compose-based model must name its service; a null name fails here before any service
  // settings are applied.
  val service = composeV2Builder.addService(model.dockerComposeService!!)
  val effectiveDockerfile = getEffectiveDockerfile(model)
  // With a Dockerfile present, the image is built locally under a derived name, and pull policy
  // "build" keeps Compose from trying to pull that name from a registry.
  effectiveDockerfile?.let {
    service.withImage(getOverriddenImageName(devcontainerDir, it))
    service.withPullPolicy(DockerComposeServiceV2.PullPolicy.build)
    service.withBuild(".", it)
  }
  model.init?.let { service.withInit(it) }
  model.privileged?.let { service.withPrivileged(it) }
  model.containerEnv?.let { service.withEnvironment(it) }
  // Unparseable appPort entries are dropped silently instead of failing the whole build.
  val appPorts = model.appPort
    ?.mapNotNull { runCatching { DockerPortBindingImpl.fromString(it) }.getOrNull() }
    ?: emptyList()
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
  // The backend debug port, when exposed, is listed ahead of the app ports; any protocol other
  // than "udp" becomes TCP.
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
  // Dollar signs in label values are escaped, since Compose would otherwise read them as variable
  // interpolation.
  service.withLabels(DockerComposeEnvironment(escapeDollarSigns(labels.toMap())!!))
  // A null overrideCommand counts as true, so the command and /bin/sh entrypoint are replaced
  // unless the model sets it to false.
  if (model.overrideCommand != false) {
    service.withCommand(*(config.overrideCommand?.toTypedArray() ?: DevcontainerFromModelBuilder.DEFAULT_OVERRIDE_COMMAND))
    service.withEntrypoint("/bin/sh")
  }
  model.securityOpt?.let { service.withSecurityOpt(*it.toTypedArray()) }
  model.capAdd?.let { service.withCapAdd(*it.toTypedArray()) }

  service.withBindVolumes(volumes.toTypedArray<ServiceVolume>())
  volumes.filter { it.type == "volume" }.forEach {
    // Only mounts of type "volume" get a top-level volume entry; a mount with no explicit external
    // flag is declared external, so Compose expects the volume to exist already.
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
  val dockerFilePath = workingDir.resolve(dockerFile)
  // A missing Dockerfile fails with an IllegalStateException naming the file and directory.
  if (!Files.exists(dockerFilePath)) {
    error("File $dockerFile is not found at $workingDir")
  }

  val content = Files.readString(dockerFilePath)
  // Hashing the directory together with the Dockerfile text gives each devcontainer folder its own
  // tag, and a new tag whenever the Dockerfile changes.
  return "jb-devcontainer-" + MD5.getHash(workingDir.toString() + content)
}
