/*
 * Copies the folders a devcontainer build needs out of the sources volume, through the given
 * container. For Compose models it first copies each compose file, runs a step whose failure is
 * only logged, then takes the contexts from the copied files. Otherwise it uses the configured
 * context or the Dockerfile's folder. Every path is resolved against modelFile before copying.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.effectiveContext
import com.intellij.docker.agent.devcontainers.effectiveDockerfile
import com.intellij.docker.agent.util.safeCatching
import io.ktor.util.logging.error
import java.nio.file.Path

/**
 * Copies the build context folders of the devcontainer out of the sources volume through the given container.
 */
internal class BuildDevcontainerFromRemoteDataWithSourcesFromGitExtractBuildContextFolderFromVolumeClosure2(
  private val model: DevcontainerJsonModel,
  private val git: BuildDevcontainerFromRemoteDataWithSourcesFromGit,
  private val modelFile: Path,
) : suspend (DockerAgentContainer) -> Unit {
  override suspend fun invoke(container: DockerAgentContainer) {
    val contextPaths = if (model.dockerComposeFiles != null) {
      // Each compose file is resolved against the model file and copied. Entries for which
      // copyFile returns null are dropped, so later steps see only the files it returned.
      val copiedComposeFiles = model.dockerComposeFiles.mapNotNull { composeFile ->
        val composeFilePath = git.resolveRemotePath(composeFile, modelFile)
        with(git) { container.copyFile(composeFilePath) }
      }
      val cliFacade = git.agent.cliFacade.docker()
      // A failure here is only logged, so the context computation below still runs.
      safeCatching(BuildDevcontainerFromRemoteDataWithSourcesFromGitExtractBuildContextFolderFromVolumeContextsClosure2x1(cliFacade,
                                                                                                                           copiedComposeFiles,
                                                                                                                           git,
                                                                                                                           modelFile,
                                                                                                                           container))
        .onFailure { BuildDevcontainerFromRemoteDataWithSourcesFromGit.logger.error(it) }
      (cliFacade.computeComposeContexts(copiedComposeFiles) + ".")
        .map { git.resolveRemotePath(it, modelFile) }
    }
    else {
      // An explicit context wins; otherwise the folder holding the Dockerfile is used. If neither
      // is set, only the resolved "." remains after listOfNotNull drops the null.
      val context = model.effectiveContext?.let { git.resolveRemotePath(it, modelFile) }
                    ?: model.effectiveDockerfile?.let { git.resolveRemotePath(it, modelFile).parentPath }
      listOfNotNull(context,
                    git.resolveRemotePath(".", modelFile))
    }
    // distinct keeps a path from being copied twice. For example, a context of "." resolves to the
    // same path as the "." entry beside it.
    for (path in contextPaths.distinct()) {
      with(git) { container.copyFile(path) }
    }
  }
}
