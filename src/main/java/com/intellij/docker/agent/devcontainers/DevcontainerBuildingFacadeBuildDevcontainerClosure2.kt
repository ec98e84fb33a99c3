/*
 * Builds a devcontainer from the JSON model inside a strategy's build context, then prepares it
 * for use. Some steps depend on the strategy type: mount warnings are printed to the terminal
 * pipe, and a step for a non-root user runs. After that, the steps run in a fixed order: a guarded
 * step, an initialization coroutine launched in the agent's scope and awaited, the config upload,
 * default directory creation, and a final guarded step. Failures in guarded steps are only logged,
 * so the devcontainer is still returned.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerFromRemoteDataWithSourcesFromGit
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerWithSourcesFromGit
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.safeCatching
import io.ktor.util.logging.error
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * Builds a devcontainer for the given build context, then runs its setup steps and uploads its host configuration.
 */
internal class DevcontainerBuildingFacadeBuildDevcontainerClosure2(
  private val strategy: DevcontainerBuildStrategy,
  private val agent: DockerAgent,
  private val pathMapper: DockerAgentPathMapper,
) : suspend (DevcontainerBuildStrategy.BuildContext) -> Devcontainer {
  override suspend fun invoke(buildContext: DevcontainerBuildStrategy.BuildContext): Devcontainer {
    val devcontainerJsonModel = buildContext.config.devcontainerJsonModel
    val printer = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)
    // With no messages printer in the coroutine context there is no pipe. The mount warnings are
    // then skipped, and initialization launches with an empty context.
    val pipe = printer?.let { DockerTerminalPipe.WithTty.asPipe(it) }
    val fromModelBuilder = DevcontainerFromModelBuilder.createFor(buildContext.config, strategy)
    val devcontainer = fromModelBuilder.buildDevcontainer(agent, buildContext.workingDir, pathMapper)

    if (strategy is BuildDevcontainerFromRemoteDataWithSourcesFromGit && pipe != null) {
      val inspection = devcontainer.agentContainer.info?.inspection
      val mounts = inspection?.mounts ?: listOf()
      for (mount in mounts) {
        val source = mount.source ?: continue
        val destination = (mount.destination ?: continue).path ?: continue
        // This is a plain string prefix test, so a mount source under tempDir, such as
        // tempDir/src, triggers a warning.
        if (source.startsWith(strategy.tempDir.toString())) {
          pipe.printWarning(DockerAgentBundle.message("DevcontainerBuildingFacade.warning.using.mount.from.temp.folder", source, destination))
        }
      }
    }

    if (strategy is BuildDevcontainerWithSourcesFromGit) {
      // The model's remoteUser takes precedence over the container's user. If the chosen user is
      // "root", the user step is skipped.
      val user = (devcontainerJsonModel.remoteUser ?: devcontainer.agentContainer.info?.user)?.takeIf { it != "root" }
      if (user != null) {
        // The !! throws if the model has no workspaceFolder.
        val sources = devcontainerJsonModel.workspaceFolder!!
        safeCatching(DevcontainerBuildingFacadeBuildDevcontainerClosure2x1(devcontainer, sources, user))
          .onFailure { DevcontainerBuildingFacade.logger.error(it) }
      }
    }

    safeCatching(DevcontainerBuildingFacadeBuildDevcontainerClosure2x3(devcontainer)).onFailure { DevcontainerBuildingFacade.logger.error(it) }

    val initializationPromise = CompletableDeferred<Unit>()
    agent.scope.launch(pipe ?: EmptyCoroutineContext,
                       block = DevcontainerBuildingFacadeBuildDevcontainerClosure2x5(devcontainer, devcontainerJsonModel, initializationPromise))
    // Suspends until initializationPromise is completed, so the upload and directory creation
    // start only after that.
    initializationPromise.await()

    devcontainer.uploadConfigFile(devcontainerJsonModel)
    with(DevcontainerPaths) { devcontainer.createDefaultDevcontainerDirs() }
    safeCatching(DevcontainerBuildingFacadeBuildDevcontainerClosure2x6(devcontainer)).onFailure { DevcontainerBuildingFacade.logger.error(it) }
    return devcontainer
  }
}
