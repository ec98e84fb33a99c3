/*
 * Returns the host's environment variables, fetched through the CLI facade of the devcontainer's
 * agent, as a suspending function that ignores the scope it receives.
 */
package com.intellij.docker.agent.devcontainers

import kotlinx.coroutines.CoroutineScope

internal class DevcontainerCurrentDynamicModelPropertiesModelNormalizerClosure1x1(private val thisCurrentDynamicModel: Devcontainer)
  : suspend (CoroutineScope) -> Map<String, String> {

  override suspend fun invoke(scope: CoroutineScope): Map<String, String> {
    val cliFacade = thisCurrentDynamicModel.agent.cliFacade
    val fullHostEnv = cliFacade.fetchHostEnvs()

    return fullHostEnv
  }

}
