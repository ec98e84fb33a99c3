/*
 * Pulls the bind mounts out of a docker run option string by parsing it into a fresh container
 * config.
 */
@file:JvmName("DockerCliUtil")

package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.Bind
import com.intellij.docker.agent.cli.model.DockerRunCliParser
import com.intellij.docker.agent.util.ParametersListParser
import org.jetbrains.annotations.ApiStatus
import java.io.File

@ApiStatus.Internal
fun parseMountsFromDockerRunCliOptions(options: String, contextFolder: File?): List<Bind> {
  if (options.isBlank()) return emptyList()

  val cmdConfig = CreateContainerCmdConfig()
  DockerRunCliParser().also { it.contextFolder = contextFolder }.parse(cmdConfig, ParametersListParser.parseToArray(options))
  // A blank string, a missing host config and null binds each yield an empty list rather than
  // null.
  val hostConfig = cmdConfig.hostConfig ?: return emptyList()
  return hostConfig.binds?.toList() ?: emptyList()
}
