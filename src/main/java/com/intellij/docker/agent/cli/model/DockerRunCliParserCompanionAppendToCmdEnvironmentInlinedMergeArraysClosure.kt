package com.intellij.docker.agent.cli.model

/**
 * The source side of the merge: the new variables as a list.
 */
internal class DockerRunCliParserCompanionAppendToCmdEnvironmentInlinedMergeArraysClosure(private val env: Array<String>) : (Array<String>) -> List<String>? {
  override fun invoke(it: Array<String>): List<String>? = env.toList()
}
