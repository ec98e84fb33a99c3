package com.intellij.docker.agent.devcontainers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Writes a host config holding only the post-attach command, forwarded ports with their
 * attributes, and customizations.
 */
internal suspend fun Devcontainer.uploadConfigFile(devcontainerJsonModel: DevcontainerJsonModel) {
  val config = Devcontainer.Config(null,
                                   postAttachCommand = devcontainerJsonModel.postAttachCommand,
                                   forwardedPorts = devcontainerJsonModel.associateForwardPortsWithAttributes(),
                                   customizations = devcontainerJsonModel.customizations)
  // Encoding runs on the IO dispatcher; the bytes then replace any existing file at this fixed
  // container path.
  agentContainer.copyContentToContainer(withContext(Dispatchers.IO) { Devcontainer.Config.encodeToString(config).toByteArray() },
                                        "/.jbdevcontainer/config/JetBrains/host-config.json")
}
