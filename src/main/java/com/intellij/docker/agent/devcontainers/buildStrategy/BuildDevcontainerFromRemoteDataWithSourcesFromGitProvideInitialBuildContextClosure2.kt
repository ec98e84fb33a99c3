/*
 * Supplies the initial build context as a new temporary directory named after the sources volume.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import kotlinx.coroutines.CoroutineScope
import java.nio.file.Files
import java.nio.file.Path

/**
 * Creates a temporary directory named after the sources volume.
 */
internal class BuildDevcontainerFromRemoteDataWithSourcesFromGitProvideInitialBuildContextClosure2(
  private val git: BuildDevcontainerFromRemoteDataWithSourcesFromGit,
) : suspend (CoroutineScope) -> Path {
  override suspend fun invoke(scope: CoroutineScope): Path {
    // createTempDirectory uses the name as a prefix plus a unique suffix, so repeated calls yield
    // distinct directories.
    return Files.createTempDirectory(git.sourcesVolume.volume.name)
  }
}
