/*
 * Assembles the argument list for docker compose rm: the shared beginning, the rm word, and the
 * --stop and --force flags when they are set. Any extra subcommand options follow, and the service
 * names come last. Each setter overwrites its earlier value.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.util.CommandLineData

/**
 * Builder for a `docker compose rm` command line, which removes the stopped service containers.
 */
class DockerComposeRmCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeRmCliBuilder>() {

  override val thisBuilder: DockerComposeRmCliBuilder
    get() = this

  private var services: List<String>? = null
  private var stop: Boolean = false
  private var force: Boolean = false

  fun withServices(vararg services: String): DockerComposeRmCliBuilder {
    // This replaces any earlier list. Called with no names, it gives an empty list, which adds no
    // service arguments, the same as never calling it.
    this.services = listOf(*services)
    return this
  }

  /**
   * Stops the containers first, if they are running.
   */
  fun withStop(stop: Boolean = true): DockerComposeRmCliBuilder {
    this.stop = stop
    return this
  }

  /**
   * Removes without asking for confirmation.
   */
  fun withForce(force: Boolean = true): DockerComposeRmCliBuilder {
    this.force = force
    return this
  }

  override fun build(): CommandLineData {
    val commandLineBuilder = buildCommandLineBeginning()
    commandLineBuilder.addParameter("rm")
    if (stop) {
      commandLineBuilder.addParameter("--stop")
    }
    if (force) {
      commandLineBuilder.addParameter("--force")
    }
    subcommandOptions?.let { commandLineBuilder.addParameters(it) }
    // Service names go after every option, matching rm [OPTIONS] [SERVICE...].
    services?.let { commandLineBuilder.addParameters(it) }
    return commandLineBuilder
  }
}
