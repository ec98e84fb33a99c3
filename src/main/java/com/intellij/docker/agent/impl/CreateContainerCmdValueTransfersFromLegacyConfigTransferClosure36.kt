/*
 * Merges labels from a container config into a container-creation command, keeping labels already
 * on the command.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.ValueTransfer

class CreateContainerCmdValueTransfersFromLegacyConfigTransferClosure36 internal constructor() : ValueTransfer<DockerAgentContainerConfigImpl, CreateContainerCmd> {

  override fun transferFromTo(source: DockerAgentContainerConfigImpl, target: CreateContainerCmd) {
    // A null collection on either side becomes an empty map, so a missing side adds nothing.
    val sourceLabels = source.labels?.associate { it.key to it.value } ?: emptyMap()
    val targetLabels = target.labels ?: emptyMap()
    // Source labels come second in the map sum, so on a duplicate key the config wins, e.g. target
    // {a=1} and source {a=2} give {a=2}.
    target.withLabels(targetLabels + sourceLabels)
  }
}
