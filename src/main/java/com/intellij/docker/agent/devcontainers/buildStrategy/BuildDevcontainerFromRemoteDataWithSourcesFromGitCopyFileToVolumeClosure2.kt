/*
 * Copies one local file into a container, under a top-level folder named after the outer build's
 * project.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.DockerAgentContainer

import java.nio.file.Path

internal class BuildDevcontainerFromRemoteDataWithSourcesFromGitCopyFileToVolumeClosure2(
  private val localPath: Path,
  private val outer: BuildDevcontainerFromRemoteDataWithSourcesFromGit,
  private val remotePath: String,
) : suspend (DockerAgentContainer) -> Unit {
  override suspend fun invoke(container: DockerAgentContainer) {
    // For projectName app and remotePath src/a.txt, this gives /app/src/a.txt.
    val destPath = "/${outer.projectName}/$remotePath"
    container.copyFileToContainer(localPath, destPath)
  }
}
