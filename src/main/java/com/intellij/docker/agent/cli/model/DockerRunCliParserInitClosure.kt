package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.cli.model.CliParserBase.BooleanOptionHandler
import org.apache.commons.cli.Option

/**
 * The init flag lives in the host config, which is created on demand.
 */
internal class DockerRunCliParserInitClosure(option: Option) : BooleanOptionHandler<CreateContainerCmd>(option) {
  override fun handleBooleanValue(value: Boolean) {
    DockerRunCliParser.findOrCreateHostConfig(cmd).withInit(value)
  }
}
