/*
 * Sets the log driver on the container command's LogConfig, and rejects any value that matches
 * none of the LoggingType type strings.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.LogConfig
import com.intellij.docker.agent.cli.model.CliParserBase.IllegalOptionException
import com.intellij.docker.agent.cli.model.CliParserBase.SingleValueHandler
import org.apache.commons.cli.Option

internal class DockerRunCliParserLogDriverClosure(option: Option) : SingleValueHandler<CreateContainerCmd>(option) {
  override fun handleEachValue(value: String) {
    for (logDriver in LogConfig.LoggingType.entries) {
      // The match is exact and case-sensitive, and the first matching entry ends the search.
      if (logDriver.type == value) {
        DockerRunCliParser.getOrCreateLogConfig(cmd).setType(logDriver)
        return
      }
    }

    throw IllegalOptionException(option, value)
  }
}
