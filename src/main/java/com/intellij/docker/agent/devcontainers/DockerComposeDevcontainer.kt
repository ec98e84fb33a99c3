/*
 * Runs Docker Compose subcommands for a compose-backed devcontainer through the agent's docker
 * CLI. Start and stop target the run services, which come from the dynamic model or else from a
 * container label. Delete tries "down", then removes only the service, then the container itself.
 * Compose data is read from the container on every call and throws when missing.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.util.DockerComposeData
import com.intellij.docker.agent.util.execComposeCommand
import com.intellij.docker.agent.util.getComposeData
import com.intellij.docker.agent.util.safeCatching
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext
import com.intellij.docker.agent.util.nullize

class DockerComposeDevcontainer(agentContainer: DockerAgentContainer) : Devcontainer(agentContainer) {
  override suspend fun doStart() {
    compose("start")
  }

  override suspend fun stop() {
    compose("stop")
  }

  suspend fun deleteOnlyDevcontainer() {
    val cli = agent.cliFacade.docker()
    val composeData = composeData
    // If removing the service via compose fails, the container is deleted directly instead.
    safeCatching {
      composeData.execComposeCommand(cli, "rm", "-f", "-s", "-v", composeData.service)
    }
      .onFailure { agentContainer.deleteContainer().await() }
  }

  override suspend fun delete() {
    val cli = agent.cliFacade.docker()
    val composeData = composeData

    safeCatching {
      composeData.execComposeCommand(cli, "down")
    }.onFailure {
      // Note: if we fail to delete devcontainer via compose, then just delete container
      deleteOnlyDevcontainer()
    }
  }

  private suspend fun compose(command: String, vararg args: String) {
    val cli = agent.cliFacade.docker()
    val composeData = composeData
    val service = composeData.service
    val composeRunServices = composeRunServices()
    // When this set is empty, no service names are passed to the command.
    val services = computeComposeServicesForRun(service, composeRunServices)
    withContext(Dispatchers.IO) {
      composeData.execComposeCommand(cli, command, *args, *services.toTypedArray())
    }
  }

  private val composeData: DockerComposeData
    get() = agentContainer.getComposeData() ?: throw IllegalStateException("Compose devcontainer is not valid")
}

fun DevcontainerJsonModel.computeComposeServicesForRun(): Set<String> {
  // Throws IllegalStateException before the non-null assertion below can fail.
  check(dockerComposeService != null)
  return computeComposeServicesForRun(dockerComposeService!!, dockerComposeRunServices)
}

internal fun computeComposeServicesForRun(
  mainService: String,
  additionalServices: List<String>?,
): Set<String> {
  // For main "app" and ["db"] the result is {"db", "app"}; a null list gives an empty set, even
  // though the main service exists.
  return additionalServices.nullize()?.plus(mainService)?.toSet() ?: emptySet<String>()
}

internal suspend fun DockerComposeDevcontainer.composeRunServices(): List<String>? {
  val modifierState = currentDynamicModel()
  // A non-null list from the dynamic model wins over the label.
  modifierState?.dockerComposeRunServices?.let { return it }
  // The label value is split on commas without trimming, so "db,cache" yields ["db", "cache"].
  return agentContainer.containerLabels["com.intellij.devcontainer.compose.services"].nullize()?.split(",")
}
