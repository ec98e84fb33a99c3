package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.util.nullize

fun DevcontainerJsonModel.computeComposeServicesForRun(): Set<String> {
  // Throws IllegalStateException when no compose service is set.
  check(dockerComposeService != null)
  return computeComposeServicesForRun(dockerComposeService!!, dockerComposeRunServices)
}

internal fun computeComposeServicesForRun(
  mainService: String,
  additionalServices: List<String>?,
): Set<String> {
  // Null or empty additional services give an empty set, not the main service alone.
  return additionalServices.nullize()?.plus(mainService)?.toSet() ?: emptySet<String>()
}

internal suspend fun DockerComposeDevcontainer.composeRunServices(): List<String>? {
  val modifierState = currentDynamicModel()
  modifierState?.dockerComposeRunServices?.let { return it }
  // Falls back to the comma-separated container label.
  return agentContainer.containerLabels["com.intellij.devcontainer.compose.services"].nullize()?.split(",")
}
