/*
 * Stateless setter for a create command's stdin attachment, fitting AttachOptionHandler's
 * stdinSetter parameter.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd

internal object DockerRunCliParserAttachClosure : (CreateContainerCmd, Boolean) -> Unit {
  override fun invoke(cmd: CreateContainerCmd, value: Boolean) {
    cmd.withAttachStdin(value)
  }
}
