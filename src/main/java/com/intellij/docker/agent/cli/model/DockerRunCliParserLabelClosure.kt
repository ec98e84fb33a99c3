/*
 * Returns the labels already set on the create-container command, or null when none are set.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd

internal object DockerRunCliParserLabelClosure : (CreateContainerCmd) -> Map<String, String>? {
  override fun invoke(cmd: CreateContainerCmd): Map<String, String>? = cmd.labels
}
