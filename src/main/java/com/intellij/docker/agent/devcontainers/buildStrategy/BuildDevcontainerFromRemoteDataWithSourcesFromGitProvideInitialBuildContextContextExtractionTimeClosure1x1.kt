/*
 * Progress block run by provideInitialBuildContext; passes the selected model and its local path
 * to extractBuildContextFolderFromVolume.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

internal class BuildDevcontainerFromRemoteDataWithSourcesFromGitProvideInitialBuildContextContextExtractionTimeClosure1x1(
  private val receiver: BuildDevcontainerFromRemoteDataWithSourcesFromGit,
  private val selectedFile: BuildDevcontainerFromRemoteDataWithSourcesFromGit.ModelFile,
) : suspend () -> Unit {
  override suspend fun invoke() {
    receiver.extractBuildContextFolderFromVolume(
      model = selectedFile.model,
      modelFile = selectedFile.localPath
    )
  }
}
