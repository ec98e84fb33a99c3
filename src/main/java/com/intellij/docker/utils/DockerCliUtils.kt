/*
 * Turns a DockerExecCommandCliBuilder into a `docker exec` command line run through a
 * pseudo-terminal, and also offers a blocking wrapper around the suspending builder.
 */
package com.intellij.docker.utils

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.cli.model.DockerExecCommandCliBuilder
import com.intellij.docker.updateBinaryPaths
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import org.jetbrains.annotations.ApiStatus.Internal

@Internal
@JvmOverloads
fun DockerExecCommandCliBuilder.buildCommandLineBlocking(config: DockerCloudConfiguration, updateBinaryPaths: Boolean = true): GeneralCommandLine {
  // Blocks the calling thread until the suspending variant below has produced the command line.
  return runBlockingMaybeCancellable { buildCommandLine(config, updateBinaryPaths) }
}

@Internal
suspend fun DockerExecCommandCliBuilder.buildCommandLine(config: DockerCloudConfiguration, updateBinaryPaths: Boolean = true): GeneralCommandLine {
  // Refreshes the binary paths first so that dockerExePath below reflects the current
  // configuration; pass false to skip this step.
  if (updateBinaryPaths) {
    config.updateBinaryPaths()
  }
  // A missing docker path throws IllegalStateException via error(), so no command line is
  // returned.
  val dockerPath = config.dockerExePath ?: error("Docker exe should be specified")

  val command = PtyCommandLine(listOf(dockerPath))
  command.addParameter("exec")
  if (interactive) {
    command.addParameter("-i")
  }
  if (tty) {
    command.addParameter("-t")
  }
  // Options of `docker exec` must precede the container name
  if (workingDir != null) {
    command.addParameter("-w")
    command.addParameter(workingDir)
  }
  // Example: interactive, tty and workingDir /app with name c1 give `docker exec -i -t -w /app
  // c1`, followed by the environment and command arguments.
  command.addParameter(name)
  if (environment != null) {
    // Each entry goes after the container name as `env KEY=VALUE`. With entries A=1 and B=2, the
    // container runs `env A=1 env B=2` and then the command, with each env call adding one
    // variable before starting the next program.
    environment.forEach { (key, value) ->
      command.addParameter("env")
      command.addParameter("$key=$value")
    }
  }

  this.command.forEach {
    command.addParameter(it)
  }

  return command
}
