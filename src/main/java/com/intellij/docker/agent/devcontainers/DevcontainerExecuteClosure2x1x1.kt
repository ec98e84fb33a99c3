/*
 * Runs one devcontainer lifecycle script command as a suspending function. The executor maps the
 * command to a CLI and its arguments, and the process streams stderr and stdout to the optional
 * tty pipe, which also supplies the pty. A sibling coroutine in the given scope feeds terminal
 * input to the process while the process is awaited. After the process ends, a nonzero exit code
 * prints a warning and the result is logged. When the pipe is null, output and input are not
 * connected to any terminal.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.terminal.pipe.pty

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class DevcontainerExecuteClosure2x1x1(
  private val executor: suspend (DevcontainerProperties.LifecycleScript.Command) -> Pair<Cli, List<String>>,
  private val command: DevcontainerProperties.LifecycleScript.Command,
  private val pipe: DockerTerminalPipe.WithTty?,
  private val workingDirectory: String?,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val (cli, args) = executor(command)
    val process = cli.execAsyncWithResult(args,
                                          handleError = {
                                            pipe?.printError(it)
                                          },
                                          handleOutput = {
                                            pipe?.print(it)
                                          },
                                          workDirectory = workingDirectory,
                                          pty = pipe?.pty)
    // forwards terminal input to the process while it runs
    val job = scope.async {
      pipe?.transferTerminalInputTo(process.processInput)
    }
    // The finally block cancels the input job even if awaiting the process throws, so terminal
    // input is never left being read after the command ends.
    try {
      val result = process.await()
      // A failed command does not throw; for example, exit code 2 prints the space-joined command
      // and 2 as a warning, and execution continues.
      if (result.exitCode != 0) {
        pipe?.printWarning(DockerAgentBundle.message("LifecycleScript.command.failed", command.commands.joinToString(" "), result.exitCode))
      }
      // Logged after every awaited run, failed or not, with a null name shown as unknown.
      DevcontainerFromModelBuilder.logger.info("Launch lifecycle script command: ${command.commands.joinToString(" ")}" +
                                               ", name: ${command.name ?: "unknown"}" +
                                               ", shell: ${command.shell}" +
                                               ", exit code: ${result.exitCode}")
    }
    finally {
      job.cancel()
    }
  }
}
