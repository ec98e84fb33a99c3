package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the creation lifecycle commands of a new devcontainer in order: onCreate, updateContent,
 * postCreate, postStart. The promise is completed once the command named by waitFor
 * (updateContentCommand when unset) has run, so the rest goes on in the background; a failure
 * before that fails the promise, a later one is logged.
 */
internal class DevcontainerBuildingFacadeBuildDevcontainerClosure2x5(
  private val devcontainer: Devcontainer,
  private val devcontainerJsonModel: DevcontainerJsonModel,
  private val initializationPromise: CompletableDeferred<Unit>,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    val dynamicModel = devcontainerJsonModel.dynamicProperties
    val waitFor = devcontainerJsonModel.waitFor ?: DevcontainerProperties.WaitFor.updateContentCommand
    try {
      devcontainerJsonModel.onCreateCommand?.executeIn(devcontainer, DevcontainerBuildingFacadeBuildDevcontainerClosure2x5x1(dynamicModel))
      if (waitFor <= DevcontainerProperties.WaitFor.onCreateCommand) initializationPromise.complete(Unit)
      devcontainerJsonModel.updateContentCommand?.executeIn(devcontainer, DevcontainerBuildingFacadeBuildDevcontainerClosure2x5x2(dynamicModel))
      if (waitFor <= DevcontainerProperties.WaitFor.updateContentCommand) initializationPromise.complete(Unit)
      devcontainerJsonModel.postCreateCommand?.executeIn(devcontainer, DevcontainerBuildingFacadeBuildDevcontainerClosure2x5x3(dynamicModel))
      if (waitFor <= DevcontainerProperties.WaitFor.postCreateCommand) initializationPromise.complete(Unit)
      devcontainerJsonModel.postStartCommand?.executeIn(devcontainer, DevcontainerBuildingFacadeBuildDevcontainerClosure2x5x4(dynamicModel))
    }
    catch (e: Exception) {
      if (!initializationPromise.completeExceptionally(e)) {
        DevcontainerBuildingFacade.logger.error("Lifecycle commands failed in devcontainer ${devcontainer.containerId}", e)
      }
    }
    finally {
      initializationPromise.complete(Unit)
    }
  }
}
