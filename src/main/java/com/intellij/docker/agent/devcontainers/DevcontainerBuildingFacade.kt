/*
 * Builds a devcontainer by handing a closure to a build strategy, which supplies the build context
 * and returns the closure's result. A separate extension writes a host configuration, taken from
 * the devcontainer JSON model, into the agent container.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

internal suspend fun Devcontainer.uploadConfigFile(devcontainerJsonModel: DevcontainerJsonModel) {
  // Only the forward ports with their attributes, the post-attach commands and the customizations
  // come from the model; the first argument is left null.
  val config = Devcontainer.Config(null,
                                   forwardPorts = devcontainerJsonModel.associateForwardPortsWithAttributes(),
                                   postAttachCommands = devcontainerJsonModel.postAttachCommand,
                                   customizations = devcontainerJsonModel.customizations)
  // Encoding to bytes runs on Dispatchers.IO before the copy into the container is called.
  agentContainer.copyContentToContainer(withContext(Dispatchers.IO) { Devcontainer.Config.encodeToString(config).toByteArray() },
                                        "/.jbdevcontainer/config/JetBrains/host-config.json")
}

object DevcontainerBuildingFacade {
  internal val logger = LoggerFactory.getLogger(DevcontainerBuildingFacade::class.java)

  /**
   * Builds the devcontainer inside the build context provided by the given strategy.
   */
  suspend fun buildDevcontainer(agent: DockerAgent, strategy: DevcontainerBuildStrategy, pathMapper: DockerAgentPathMapper): Devcontainer {
    // The strategy decides how the build context is set up before the closure receives it.
    return strategy.withBuildContext(DevcontainerBuildingFacadeBuildDevcontainerClosure2(strategy, agent, pathMapper))
  }
}
