/*
 * Extension functions on DockerAgent run a command inside a volume, and create or look up volumes
 * by name. performCommandOnVolume pulls the image when it is not found locally, mounts the volume
 * into a temporary container and runs the command with the mount as its working directory.
 * createVolume creates the volume through the Docker client, then resolves the result through
 * findVolumeByName, which scans the full volume list.
 */
package com.intellij.docker.agent.util

import com.github.dockerjava.api.model.HostConfig
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import com.intellij.docker.agent.settings.DockerMount
import kotlinx.coroutines.future.await

suspend fun DockerAgent.performCommandOnVolume(imageTag: String,
                                               volumeId: String,
                                               command: Array<String>): ProcessResult {
  // A failed lookup throws here instead of starting a pull; only an image that is confirmed
  // missing gets pulled.
  if (findImageByIdOrTag(imageTag).getOrThrow() == null) {
    val config = DockerRepoTag.fromString(imageTag).toAgentRepositoryConfig()
    asyncPullImage(config).await()
  }
  val tempDir = "/tmp/cf7684e9-8b94-474c-81e6-9f7dce065121"
  val hostConfigurator: HostConfig.() -> Unit = {
    withMounts(listOf(DockerMount(volumeId, tempDir, "volume").toClientMount()))
  }
  val function: suspend (DockerAgentContainer) -> ProcessResult = { container ->
    container.execCommand(*command, workingDir = tempDir).await()
  }

  return withTemporaryContainer(imageTag, hostConfigurator, function)
}

suspend fun DockerAgent.performCommandOnVolume(imageTag: String,
                                               volume: DockerAgentVolume,
                                               command: Array<String>): ProcessResult =
  performCommandOnVolume(imageTag, volume.volume.name, command)

suspend fun DockerAgent.createVolume(name: String): DockerAgentVolume {
  val response = execOnIO(dockerClient.createVolumeCmd().withName(name))

  // The lookup uses the name Docker reports back, not the requested one.
  val volumeName = response.name!!
  return findVolumeByName(volumeName) ?: throw IllegalStateException("Cannot find volume $volumeName")
}

suspend fun DockerAgent.findVolumeByName(name: String): DockerAgentVolume? =
  obtainVolumes()
    .map { volumes -> volumes.find { it.volume.name == name } }
    .getOrNull()
