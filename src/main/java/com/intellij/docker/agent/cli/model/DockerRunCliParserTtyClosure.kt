/*
 * Sets the command's TTY flag from a nullable boolean and passes null through as it is.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd

internal object DockerRunCliParserTtyClosure : (CreateContainerCmd, Boolean?) -> Unit {
  override fun invoke(cmd: CreateContainerCmd, value: Boolean?) {
    cmd.withTty(value)
  }
}
