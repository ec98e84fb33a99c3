package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.cli.model.CliParserBase.BooleanOptionHandler
import org.apache.commons.cli.Option

/**
 * Keeps STDIN open; an interactive container also has its STDIN attached.
 */
internal class DockerRunCliParserInteractiveClosure(option: Option) : BooleanOptionHandler<CreateContainerCmd>(option) {
  override fun handleBooleanValue(value: Boolean) {
    cmd.withStdinOpen(value)
    if (value) {
      cmd.withAttachStdin(true)
    }
  }
}
