package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd

/**
 * Appends the parsed variables to the environment already on the command.
 */
internal class DockerRunCliParserEnvClosure2(private val companion: DockerRunCliParser.Companion) : (CreateContainerCmd, Array<String>) -> Unit {
  override fun invoke(cmd: CreateContainerCmd, env: Array<String>) {
    companion.appendToCmdEnvironment(cmd, env)
  }
}
