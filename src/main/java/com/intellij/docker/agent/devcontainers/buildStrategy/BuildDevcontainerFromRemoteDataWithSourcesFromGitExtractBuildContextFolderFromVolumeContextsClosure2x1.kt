/*
 * Asks the Docker CLI for the env files named in the local compose files, resolves each to a
 * remote path against the model file, and copies each distinct result into the container through
 * the outer build's copyFile.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.cli.DockerCli

import java.nio.file.Path

import kotlinx.coroutines.CoroutineScope

/**
 * Copies all env files referenced in the compose files into the container
 */
internal class BuildDevcontainerFromRemoteDataWithSourcesFromGitExtractBuildContextFolderFromVolumeContextsClosure2x1(
  private val dockerCli: DockerCli,
  private val localComposeFiles: List<Path>,
  private val git: BuildDevcontainerFromRemoteDataWithSourcesFromGit,
  private val modelFile: Path,
  private val container: DockerAgentContainer
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Duplicates are dropped after resolution, so two entries that map to one remote path are
    // copied only once.
    dockerCli.computeComposeEnvFiles(localComposeFiles)
      .map { git.resolveRemotePath(it, modelFile) }
      .distinct()
      .forEach { env ->
        with(git) { container.copyFile(env) }
      }
  }
}
