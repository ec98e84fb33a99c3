/*
 * Turns the parsed CLI ulimits into Ulimit objects, copying name, soft and hard limits one for
 * one, and hands the whole list to the host config in a single call.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.Ulimit
import com.intellij.docker.agent.cli.model.DockerRunCliParserBase.UlimitOptionHandler
import com.intellij.docker.agent.cli.model.DockerRunCliParserBase.UlimitOptionHandler.CliUlimit
import org.apache.commons.cli.Option

internal class DockerRunCliParserUlimitClosure(option: Option) : UlimitOptionHandler<CreateContainerCmd>(option) {
  private fun toApiLimit(limit: CliUlimit): Ulimit {
    return Ulimit(limit.name, limit.soft, limit.hard)
  }

  override fun handleUlimits(limits: List<CliUlimit>) {
    // List order is kept, so the host config gets the limits in the order they were parsed.
    val apiLimits = limits.map { toApiLimit(it) }.toList()
    DockerRunCliParser.findOrCreateHostConfig(cmd).withUlimits(apiLimits)
  }
}
