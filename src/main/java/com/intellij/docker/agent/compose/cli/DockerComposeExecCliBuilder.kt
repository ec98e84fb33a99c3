/*
 * Assembles the argument list for docker compose exec on top of the shared command-line beginning.
 * The setters only record state. build then emits the options in a fixed order (detach, -T,
 * workdir, environment, extra subcommand options) and puts the service and the command after them,
 * since exec options must come before SERVICE. The pty setting is used twice: it is passed to the
 * beginning, and it decides whether -T is added.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.util.CommandLineData
import com.intellij.docker.agent.util.DockerComposeLocalPtyOptions
import com.intellij.docker.agent.util.defaultDockerComposePtyOptions

/**
 * Builder for a `docker compose exec` command line, which runs a command in a running service
 * container: `exec [OPTIONS] SERVICE COMMAND [ARGS...]`.
 */
class DockerComposeExecCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeExecCliBuilder>() {

  override val thisBuilder: DockerComposeExecCliBuilder
    get() = this

  private var service: String? = null
  private var cmd: List<String>? = null
  private var detached: Boolean = false
  private var workingDir: String? = null
  private var runtimeEnvironment: Map<String, String>? = null
  /**
   * The default uses a pseudo-terminal, so -T is added only after an explicit
   * withPtyOptions(null).
   */
  private var ptyOptions: DockerComposeLocalPtyOptions? = defaultDockerComposePtyOptions()

  fun withService(service: String?): DockerComposeExecCliBuilder {
    this.service = service
    return this
  }

  fun withCmd(cmd: Array<String>?): DockerComposeExecCliBuilder {
    // The array is copied into a list, so later changes to the caller's array do not reach the
    // built command.
    this.cmd = cmd?.toList()
    return this
  }

  fun withDetached(detached: Boolean = true): DockerComposeExecCliBuilder {
    this.detached = detached
    return this
  }

  fun withWorkingDir(workingDir: String?): DockerComposeExecCliBuilder {
    this.workingDir = workingDir
    return this
  }

  /**
   * Environment of the command in the container, passed as `-e KEY=VALUE` options.
   */
  fun withRuntimeEnvironment(environment: Map<String, String>?): DockerComposeExecCliBuilder {
    this.runtimeEnvironment = environment
    return this
  }

  /**
   * Null runs the command without a pseudo-terminal, which adds `-T`.
   */
  fun withPtyOptions(ptyOptions: DockerComposeLocalPtyOptions?): DockerComposeExecCliBuilder {
    this.ptyOptions = ptyOptions
    return this
  }

  override fun build(): CommandLineData {
    val commandLineBuilder = buildCommandLineBeginning(ptyOptions = ptyOptions)
    commandLineBuilder.addParameter("exec")
    if (detached) {
      commandLineBuilder.addParameter("--detach")
    }
    if (ptyOptions == null) {
      commandLineBuilder.addParameter("-T")
    }
    workingDir?.let {
      commandLineBuilder.addParameters("--workdir", it)
    }
    // Each pair adds two arguments in the map's own iteration order; for example, key A with value
    // 1 gives -e A=1.
    runtimeEnvironment?.forEach { (key, value) ->
      commandLineBuilder.addParameters("-e", "$key=$value")
    }
    subcommandOptions?.let { commandLineBuilder.addParameters(it) }
    // A null service adds nothing here, which leaves the first command word in the service
    // position.
    service?.let { commandLineBuilder.addParameter(it) }
    cmd?.let { commandLineBuilder.addParameters(it) }
    return commandLineBuilder
  }
}
