/*
 * Stateless setter for a create command's stdout attachment, fitting AttachOptionHandler's
 * stdoutSetter parameter.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd

internal object DockerRunCliParserAttachClosure2 : (CreateContainerCmd, Boolean) -> Unit {
  override fun invoke(cmd: CreateContainerCmd, value: Boolean) {
    cmd.withAttachStdout(value)
  }
}
