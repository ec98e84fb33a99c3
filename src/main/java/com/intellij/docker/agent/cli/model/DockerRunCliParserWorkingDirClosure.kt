/*
 * Passes the option value unchanged to the container command as its working directory.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd

internal object DockerRunCliParserWorkingDirClosure : (CreateContainerCmd, String) -> Unit {
  override fun invoke(cmd: CreateContainerCmd, value: String) {
    cmd.withWorkingDir(value)
  }
}
