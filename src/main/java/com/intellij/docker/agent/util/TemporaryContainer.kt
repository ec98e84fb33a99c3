package com.intellij.docker.agent.util

import com.github.dockerjava.api.model.HostConfig
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import io.ktor.util.logging.error
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus
import org.slf4j.Logger

/**
 * Starts a temporary container running an infinite shell loop and executes [block] against it.
 *
 * Cleanup: the container is force-removed together with its volumes afterwards;
 * a failure during removal is logged and not rethrown.
 *
 * @param imageTag image tag to run
 * @param hostConfigurator additional configuration of the container's host config
 * @param block lambda with call on this container
 */
@ApiStatus.Internal
suspend fun <T> DockerAgent.withTemporaryContainer(imageTag: String, hostConfigurator: HostConfig.() -> Unit = {}, block: suspend (DockerAgentContainer) -> T): T {
  // The entrypoint and command keep the container alive doing nothing, so block can exec into it;
  // auto-remove is set before the caller's configurator runs, which may override it.
  val deploymentConfig: DockerAgentDeploymentConfig = DockerDeploymentConfig.FromTag(
    tag = imageTag,
    containerOptions = DockerDeploymentConfig.ForContainer(
      prepareContainerConfig = { cmd ->
        cmd.withEntrypoint("/bin/sh")
        cmd.withCmd("-c", "while sleep 1000; do :; done")
        cmd.hostConfig?.withAutoRemove(true)?.let { hostConfigurator(it) }
      },
    ),
  )

  // Deployment output is suppressed so creating the helper prints no progress messages.
  val helperContainer: DockerAgentContainer = withContext(DockerMessagesPrinter.SILENT) {
    createDeployment(deploymentConfig) { it }
      .deploy().createdAgentContainer
    ?: throw IllegalStateException("Cannot create helper container for download")
  }
  HelperContainer.logger.info("Helper container created ${imageTag}")

  suspend fun removeHelperContainer() {
    HelperContainer.logger.info("Remove helper container")
    withContext(Dispatchers.IO) {
      // Removal failures are captured rather than thrown, so cleanup never replaces an exception
      // already raised by block.
      val removingResult: Result<Void?> = safeCatching {
        execOnIO(
          dockerClient
            .removeContainerCmd(helperContainer.containerId)
            .withForce(true)
            .withRemoveVolumes(true)
        )
      }
      removingResult.exceptionOrNull()?.let { HelperContainer.logger.error(it) }
      if (removingResult.isSuccess) {
        HelperContainer.logger.info("Helper container is removed")
      }
    }
  }

  // The finally block removes the container whether block returns, throws or is cancelled.
  return try {
    // coroutineScope makes block's child coroutines finish before the container is removed.
    coroutineScope {
      block(helperContainer)
    }
  }
  finally {
    removeHelperContainer()
  }
}

/**
 * Holds a logger for code in this file only, since the object is private.
 */
private object HelperContainer {
  val logger: Logger = org.slf4j.LoggerFactory.getLogger(HelperContainer::class.java)
}
