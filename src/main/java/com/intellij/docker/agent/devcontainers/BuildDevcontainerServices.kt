/*
 * Starts the compose services that run beside the dev container's main service. It reads their
 * names from the compose configuration through the docker CLI and passes them to the builder's
 * composeUp. Nothing starts when no other service remains.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.ServicesRegistrar
import com.intellij.docker.agent.util.composeConfig
import java.nio.file.Path

internal suspend fun buildDevcontainerServices(
  agent: DockerAgent,
  files: List<String>,
  devcontainerDir: Path,
  builder: DockerComposeDevcontainerFromModelBuilder,
  service: String,
) {
  val cliFacade = agent.cliFacade.docker()
  val composeConfig = cliFacade.composeConfig(files, devcontainerDir.toString())
  val services = composeConfig.services.keys
  val servicesForRun = builder.config.devcontainerJsonModel.computeComposeServicesForRun()
  // Example: with services app, db and cache, service app and a run list of [db], the result is
  // [db]; an empty run list gives db and cache.
  val otherServices =
    if (servicesForRun.isEmpty()) services - service
    else (services - service).filter { servicesForRun.contains(it) }
  if (otherServices.isNotEmpty()) {
    val advancedSettingsService = ServicesRegistrar.get(ServicesRegistrar.ADVANCED_SETTINGS_SERVICE)
    // "--no-recreate" is passed unless the advanced setting is present and turned off
    val noRecreate = if (advancedSettingsService == null || advancedSettingsService.getBoolean("dev.containers.compose.no.recreate")) {
      "--no-recreate"
    }
    else null
    builder.composeUp(agent, files, otherServices, devcontainerDir, listOfNotNull(noRecreate).toTypedArray())
  }
}
