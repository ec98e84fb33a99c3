/*
 * Applies the network option: "none" in any letter case disables networking on the command itself,
 * and any other value, such as "host", becomes the host config's network mode.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.cli.model.CliParserBase.SingleValueHandler
import org.apache.commons.cli.Option

internal class DockerRunCliParserNetworkClosure(option: Option) : SingleValueHandler<CreateContainerCmd>(option) {
  override fun handleEachValue(value: String) {
    if ("none".equals(value, ignoreCase = true)) {
      cmd.withNetworkDisabled(true)
    }
    else {
      DockerRunCliParser.findOrCreateHostConfig(cmd).withNetworkMode(value)
    }
  }
}
