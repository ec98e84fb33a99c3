package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd

/**
 * Writes the merged list back to the command as an array.
 */
internal class DockerRunCliParserCompanionAppendToCmdEnvironmentInlinedMergeArraysClosure3 : (CreateContainerCmd, List<String>) -> Unit {
  override fun invoke(cmd: CreateContainerCmd, list: List<String>) {
    cmd.withEnv(*list.toTypedArray())
  }
}
