package com.intellij.docker.agent

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.clouds.docker.devcontainers.cli.agent.DockerAgentIdentityPathMapper
import com.intellij.clouds.docker.devcontainers.cli.agent.initializeDockerAgent
import java.util.UUID
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** Every container, image, network and volume a test makes is named with this prefix. */
internal val PREFIX = "tagent-" + UUID.randomUUID().toString().take(8)

internal fun unique(what: String) = "$PREFIX-$what-" + UUID.randomUUID().toString().take(6)

/**
 * Runs [block] with an agent connected to the local engine as devc connects it; afterwards removes
 * whatever carries [PREFIX], also when the test failed.
 */
internal fun withAgent(block: suspend CoroutineScope.(DockerAgent) -> Unit) = runBlocking {
  val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  val agent = initializeDockerAgent(scope)
  try {
    withTimeout(90_000) { block(agent) }
  }
  finally {
    removeLeftovers(agent)
    agent.disconnect()
    scope.cancel()
  }
}

private fun removeLeftovers(agent: DockerAgent) {
  val client = agent.dockerClient
  fun ignore(action: () -> Unit) = runCatching(action)
  client.listContainersCmd().withShowAll(true).withNameFilter(listOf(PREFIX)).exec()
    .forEach { c -> ignore { client.removeContainerCmd(c.id).withForce(true).withRemoveVolumes(true).exec() } }
  client.listNetworksCmd().withNameFilter(PREFIX).exec().forEach { n -> ignore { client.removeNetworkCmd(n.id).exec() } }
  client.listVolumesCmd().withFilter("name", listOf(PREFIX)).exec().volumes.orEmpty()
    .forEach { v -> ignore { client.removeVolumeCmd(v.name).exec() } }
  client.listImagesCmd().withShowAll(true).exec()
    .filter { image -> image.repoTags.orEmpty().any { PREFIX in it } }
    .forEach { image -> ignore { client.removeImageCmd(image.id).withForce(true).exec() } }
}

/** Runs until stopped, and stops at once (a plain sleep as the container's first process ignores SIGTERM). */
internal val SLEEPER = arrayOf("sh", "-c", "trap 'exit 0' TERM; sleep 300 & wait")

/** Creates (and by default starts) a busybox container through the agent's deployment, as a run configuration does. */
internal suspend fun DockerAgent.deployBusybox(
  name: String,
  vararg command: String = SLEEPER,
  runOptions: List<String> = emptyList(),
  start: Boolean = true,
  prepare: (CreateContainerCmd) -> Unit = {},
): DockerAgentContainer {
  val config = DockerDeploymentConfig.FromTag(
    "busybox:local",
    containerOptions = DockerDeploymentConfig.ForContainer(
      start = start,
      customRunOptions = listOf("--name", name) + runOptions,
      prepareContainerConfig = { it.withCmd(*command); prepare(it) },
    ),
  )
  return createDeployment(config, DockerAgentIdentityPathMapper).deploy().createdAgentContainer!!
}

/** The container as the agent sees it now. */
internal suspend fun DockerAgent.reload(container: DockerAgentContainer): DockerAgentContainer? =
  findContainer(container.containerId).getOrThrow()

/** Reads what the pipe shows until [text] appears (as a terminal does, while the process runs). */
internal suspend fun DockerTerminalPipe.readUntil(text: String): String {
  val seen = StringBuilder()
  val reader = CoroutineScope(Dispatchers.IO).async {
    val buffer = ByteArray(4096)
    while (text !in seen) {
      val count = terminalOutput.read(buffer)
      if (count < 0) break
      seen.append(String(buffer, 0, count))
    }
  }
  try {
    withTimeout(20_000) { reader.await() }
  }
  finally {
    reader.cancel()
  }
  return seen.toString()
}
