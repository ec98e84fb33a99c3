package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd

/**
 * The target side of the merge: the environment already on the command, or null.
 */
internal class DockerRunCliParserCompanionAppendToCmdEnvironmentInlinedMergeArraysClosure2 : (CreateContainerCmd) -> List<String>? {
  override fun invoke(it: CreateContainerCmd): List<String>? = it.env?.toList()
}
