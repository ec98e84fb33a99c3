/*
 * Splits volume option values into anonymous volumes and bind mounts, then applies volumes to the
 * container command and binds to its host config.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.CreateContainerCmd
import com.github.dockerjava.api.model.Bind
import com.github.dockerjava.api.model.Volume
import com.intellij.docker.agent.cli.model.CliParserBase.ListHandler
import com.intellij.docker.agent.fix.FixedBindParser
import org.apache.commons.cli.Option

internal class DockerRunCliParserVolumeClosure(option: Option) : ListHandler<CreateContainerCmd>(option) {
  override fun handleValueList(values: Array<String>) {
    val volumes = ArrayList<Volume>()
    val binds = ArrayList<Bind>()

    for (value in values) {
      // A value with no colon, such as "/data", is a volume, while "/host:/data" goes to
      // FixedBindParser as a bind.
      if (!value.contains(":")) {
        volumes.add(Volume(value))
      }
      else {
        val bind = FixedBindParser.parse(value)
        binds.add(bind)
      }
    }

    if (volumes.isNotEmpty()) {
      cmd.withVolumes(volumes)
    }

    if (binds.isNotEmpty()) {
      DockerRunCliParser.findOrCreateHostConfig(cmd).withBinds(binds)
    }
  }
}
