/*
 * Defines the base for builders that turn a parsed devcontainer model into an image and a running
 * devcontainer. A factory chooses the Docker Compose variant when the model lists compose files
 * and the plain Docker variant otherwise. The file also holds shared constants and a file-name
 * check for devcontainer.json.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.ServicesRegistrar
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import java.nio.file.Path
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import kotlin.io.path.name

abstract class DevcontainerFromModelBuilder(
  val config: DevcontainerBuildConfig,
  protected val strategy: DevcontainerBuildStrategy,
) {
  companion object {
    val logger: Logger = LoggerFactory.getLogger(DevcontainerFromModelBuilder::class.java)

    // Keeps the container running when its command is overridden
    val DEFAULT_OVERRIDE_COMMAND = arrayOf("-c", "while sleep 1000; do :; done")

    const val DEVCONTAINER_JSON_FILE_NAME = "devcontainer.json"
    const val DOT_DEVCONTAINER_JSON_FILE_NAME = ".devcontainer.json"
    const val DEVCONTAINER_FOLDER_FILE_NAME = ".devcontainer"

    /**
     * True only when the registry service is present and the setting reads false; a missing
     * service yields false.
     */
    internal fun shouldExposeBackendPort(): Boolean = ServicesRegistrar.get(ServicesRegistrar.REGISTRY_SETTINGS_SERVICE)
      ?.getBoolean("devcontainers.use.ijent.for.port.forwarding") == false

    fun createFor(config: DevcontainerBuildConfig, strategy: DevcontainerBuildStrategy) =
      when {
        // Any non-null list, even an empty one, selects the compose builder.
        config.devcontainerJsonModel.dockerComposeFiles != null -> {
          DockerComposeDevcontainerFromModelBuilder(config, strategy)
        }
        else -> {
          DockerDevcontainerFromModelBuilder(config, strategy)
        }
      }
  }

  abstract suspend fun buildImage(
    agent: DockerAgent,
    devcontainerDir: Path,
  ): DockerAgentImage

  abstract suspend fun buildDevcontainer(
    agent: DockerAgent,
    devcontainerDir: Path,
    pathMapper: DockerAgentPathMapper,
  ): Devcontainer
}

/**
 * Checks only the last path element, so a .devcontainer folder does not match.
 */
val Path.hasDevcontainerFileName: Boolean
  get() = listOf("devcontainer.json", ".devcontainer.json").any { it == name }
