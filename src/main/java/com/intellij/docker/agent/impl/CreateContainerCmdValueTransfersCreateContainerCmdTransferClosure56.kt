/*
 * Merges labels from one create-container command into another, treating a null label map on
 * either side as empty.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.ValueTransfer

class CreateContainerCmdValueTransfersCreateContainerCmdTransferClosure56 internal constructor() : ValueTransfer<CreateContainerCmd, CreateContainerCmd> {
  override fun transferFromTo(source: CreateContainerCmd, target: CreateContainerCmd) {
    val sourceLabels = source.labels ?: emptyMap()
    val targetLabels = target.labels ?: emptyMap()
    // The source map is added last, so on a shared key the source wins: target {a=1, b=2} and
    // source {b=3} give {a=1, b=3}.
    target.withLabels(targetLabels + sourceLabels)
  }
}
