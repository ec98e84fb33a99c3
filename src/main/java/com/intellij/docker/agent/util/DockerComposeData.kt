/*
 * Holds one Compose service's name, project, working directory, compose file paths and version.
 */
package com.intellij.docker.agent.util

import java.nio.file.Path
import org.jetbrains.annotations.Nls

data class DockerComposeData(
  @param:Nls val service: String,
  @param:Nls val project: String,
  val workingDir: String,
  val files: Set<Path>,
  val version: ComposeVersion
)
