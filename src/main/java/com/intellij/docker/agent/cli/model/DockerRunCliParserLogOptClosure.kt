/*
 * Stores key=value log options in the map of the container command's LogConfig, and attaches a new
 * map when none is set.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.cli.model.CliParserBase.IllegalOptionException
import com.intellij.docker.agent.cli.model.CliParserBase.ListHandler
import org.apache.commons.cli.Option

internal class DockerRunCliParserLogOptClosure(option: Option) : ListHandler<CreateContainerCmd>(option) {
  override fun handleValueList(values: Array<String>) {
    for (value in values) {
      val logConfig = DockerRunCliParser.getOrCreateLogConfig(cmd)
      val config = logConfig.getConfig() ?: HashMap<String, String>().also {
        logConfig.setConfig(it)
      }

      // Only the first = splits the value, so "a=b=c" stores key "a" with value "b=c", and a value
      // with no = throws.
      val parts = value.split(Regex("="), 2).toTypedArray()
      if (parts.size != 2) {
        throw IllegalOptionException(option, value)
      }
      // Both halves are trimmed of spaces and control characters, and a repeated key overwrites
      // the earlier value.
      config[parts[0].trim { it <= ' ' }] = parts[1].trim { it <= ' ' }
    }
  }
}
