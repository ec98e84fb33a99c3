package com.intellij.docker.agent.cli.model

/**
 * Completes a bare variable name with its local value, if there is one.
 */
internal class DockerRunCliParserEnvClosure(private val companion: DockerRunCliParser.Companion) : (String) -> String {
  override fun invoke(value: String): String = companion.appendSystemValueIfFound(value)
}
