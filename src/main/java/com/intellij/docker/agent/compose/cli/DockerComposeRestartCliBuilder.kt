package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.util.CommandLineData

/**
 * Builder for a `docker compose restart` command line.
 */
class DockerComposeRestartCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeRestartCliBuilder>() {

  override val thisBuilder: DockerComposeRestartCliBuilder
    get() = this

  private var services: List<String>? = null

  fun withServices(vararg services: String): DockerComposeRestartCliBuilder {
    // Replaces any earlier service list; with no services the command applies to the whole project.
    this.services = listOf(*services)
    return this
  }

  override fun build(): CommandLineData {
    val commandLineBuilder = buildCommandLineBeginning()
    commandLineBuilder.addParameter("restart")
    subcommandOptions?.let { commandLineBuilder.addParameters(it) }
    services?.let { commandLineBuilder.addParameters(it) }
    return commandLineBuilder
  }
}
