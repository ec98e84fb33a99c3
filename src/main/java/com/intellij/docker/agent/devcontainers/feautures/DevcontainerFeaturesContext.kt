/*
 * Pairs a devcontainer build config with a no-argument cleanup callback.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.DevcontainerBuildConfig

data class DevcontainerFeaturesContext(
  val config: DevcontainerBuildConfig,
  val cleanup: () -> Unit
)
