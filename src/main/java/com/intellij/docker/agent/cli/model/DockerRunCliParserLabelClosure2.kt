/*
 * Passes a finished label map to the create-container command's withLabels setter.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd

internal object DockerRunCliParserLabelClosure2 : (CreateContainerCmd, Map<String, String>) -> Unit {
  override fun invoke(cmd: CreateContainerCmd, labels: Map<String, String>) {
    cmd.withLabels(labels)
  }
}
