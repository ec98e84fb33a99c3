/*
 * Cleans up by recursively deleting git.tempDir along with everything inside it.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.deleteRecursively

/**
 * Deletes the temporary directory of the build context on the IO dispatcher.
 */
internal class BuildDevcontainerFromRemoteDataWithSourcesFromGitProvideInitialBuildContextClosure4x1(
  private val git: BuildDevcontainerFromRemoteDataWithSourcesFromGit,
) : suspend (CoroutineScope) -> Unit {
  /**
   * The opt-in is required because deleteRecursively is marked experimental in kotlin.io.path.
   */
  @OptIn(ExperimentalPathApi::class)
  override suspend fun invoke(scope: CoroutineScope) {
    // Recursive deletion is blocking file IO, so it runs on the IO dispatcher instead of the
    // caller's.
    withContext(Dispatchers.IO) {
      git.tempDir.deleteRecursively()
    }
  }
}
