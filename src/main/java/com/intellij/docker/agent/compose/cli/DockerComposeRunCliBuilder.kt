/*
 * Assembles the argument list for docker compose run. The setters only record state. build writes
 * the shared beginning (given the pty setting), the run word, then the flags, container name and
 * published ports, then any extra subcommand options. Only after all of these come the service and
 * its command, matching run [OPTIONS] SERVICE [COMMAND]. The pty setting both configures the
 * beginning and decides whether -T is added.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.compose.beans.DockerComposePort
import com.intellij.docker.agent.util.CommandLineData
import com.intellij.docker.agent.util.DockerComposeLocalPtyOptions
import com.intellij.docker.agent.util.defaultDockerComposePtyOptions

/**
 * Builder for a `docker compose run` command line, which runs a one-off command in a new service
 * container: `run [OPTIONS] SERVICE [COMMAND] [ARGS...]`.
 */
class DockerComposeRunCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeRunCliBuilder>() {

  override val thisBuilder: DockerComposeRunCliBuilder
    get() = this

  private var service: String? = null
  private var cmd: List<String>? = null
  private var detached: Boolean = false
  private var remove: Boolean = false
  private var noDeps: Boolean = false
  private var containerName: String? = null
  private var publishPorts: List<DockerComposePort>? = null
  /**
   * The default uses a pseudo-terminal, so -T needs an explicit withPtyOptions(null).
   */
  private var ptyOptions: DockerComposeLocalPtyOptions? = defaultDockerComposePtyOptions()

  fun withService(service: String?): DockerComposeRunCliBuilder {
    this.service = service
    return this
  }

  fun withCmd(cmd: Array<String>?): DockerComposeRunCliBuilder {
    // The array is copied, so later edits to the caller's array are not seen by build.
    this.cmd = cmd?.toList()
    return this
  }

  fun withDetached(detached: Boolean = true): DockerComposeRunCliBuilder {
    this.detached = detached
    return this
  }

  /**
   * Removes the container when the command exits.
   */
  fun withRemove(remove: Boolean = true): DockerComposeRunCliBuilder {
    this.remove = remove
    return this
  }

  fun withNoDeps(noDeps: Boolean = true): DockerComposeRunCliBuilder {
    this.noDeps = noDeps
    return this
  }

  fun withContainerName(containerName: String?): DockerComposeRunCliBuilder {
    this.containerName = containerName
    return this
  }

  /**
   * Each port becomes one `--publish` option in the compose short syntax.
   */
  fun withPublishPorts(publishPorts: List<DockerComposePort>?): DockerComposeRunCliBuilder {
    this.publishPorts = publishPorts
    return this
  }

  /**
   * Null runs the command without a pseudo-terminal, which adds `-T`.
   */
  fun withPtyOptions(ptyOptions: DockerComposeLocalPtyOptions?): DockerComposeRunCliBuilder {
    this.ptyOptions = ptyOptions
    return this
  }

  override fun build(): CommandLineData {
    val commandLineBuilder = buildCommandLineBeginning(ptyOptions = ptyOptions)
    commandLineBuilder.addParameter("run")
    if (detached) {
      commandLineBuilder.addParameter("--detach")
    }
    if (remove) {
      commandLineBuilder.addParameter("--rm")
    }
    if (noDeps) {
      commandLineBuilder.addParameter("--no-deps")
    }
    if (ptyOptions == null) {
      commandLineBuilder.addParameter("-T")
    }
    // An empty name is treated like null, so no --name option with a blank value is passed.
    containerName?.takeIf { it.isNotEmpty() }?.let {
      commandLineBuilder.addParameters("--name", it)
    }
    // Each port adds two arguments; for example, two ports give --publish P1 --publish P2, with
    // each value taken from getStringValue.
    publishPorts?.forEach {
      commandLineBuilder.addParameters("--publish", it.getStringValue())
    }
    subcommandOptions?.let { commandLineBuilder.addParameters(it) }
    service?.let { commandLineBuilder.addParameter(it) }
    // A null command adds nothing, so the service runs its own default command.
    cmd?.let { commandLineBuilder.addParameters(it) }
    return commandLineBuilder
  }
}
