/*
 * Waits through the agent for the container that compose started from a given override file for a
 * given service.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.util.getComposeData
import com.intellij.docker.agent.util.waitForContainer
import java.nio.file.Path

internal suspend fun waitForOverrideContainer(
  agent: DockerAgent,
  overrideFile: Path,
  service: String,
): DockerAgentContainer {
  return agent.waitForContainer { isOverrideContainer(overrideFile, service, it) }
}

private fun isOverrideContainer(
  overrideFile: Path,
  service: String,
  container: DockerAgentContainer,
): Boolean {
  val composeData = container.getComposeData()
  if (composeData != null) {
    val composeDataFiles = composeData.files.map { it.toString() }
    // Paths are compared as strings, so the override path must exactly match the form compose
    // recorded; containers without compose data fall through to false.
    if (composeDataFiles.contains(overrideFile.toString()) && composeData.service == service) {
      return true
    }
  }
  return false
}
