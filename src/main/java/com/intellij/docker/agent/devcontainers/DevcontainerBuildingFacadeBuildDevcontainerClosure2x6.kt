package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.devcontainers.DevcontainerPaths.provideFullAccessToDevcontainerDirs
import kotlinx.coroutines.CoroutineScope

/**
 * Opens the devcontainer directories created before to every user of the container.
 */
internal class DevcontainerBuildingFacadeBuildDevcontainerClosure2x6(
  private val devcontainer: Devcontainer,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    devcontainer.provideFullAccessToDevcontainerDirs()
  }
}
