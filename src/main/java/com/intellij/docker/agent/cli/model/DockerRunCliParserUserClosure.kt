/*
 * Passes the option value unchanged to the container command as the user to run as.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd

internal object DockerRunCliParserUserClosure : (CreateContainerCmd, String) -> Unit {
  override fun invoke(cmd: CreateContainerCmd, value: String) {
    cmd.withUser(value)
  }
}
