/*
 * Adapts the devcontainer's updateEnv call into a suspending function of a coroutine scope, and
 * ignores that scope.
 */
package com.intellij.docker.agent.devcontainers

import kotlinx.coroutines.CoroutineScope

internal class DevcontainerBuildingFacadeBuildDevcontainerClosure2x3(
  private val devcontainer: Devcontainer,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    devcontainer.updateEnv()
  }
}
