package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.cli.model.CliParserBase.BooleanOptionHandler
import org.apache.commons.cli.Option

/**
 * A detached container has none of its streams attached, as with `docker run -d`.
 */
internal class DockerRunCliParserDetachClosure(option: Option) : BooleanOptionHandler<CreateContainerCmd>(option) {
  override fun handleBooleanValue(value: Boolean) {
    if (value) {
      cmd.withAttachStdin(false).withAttachStdout(false).withAttachStderr(false).withStdInOnce(false)
    }
  }
}
