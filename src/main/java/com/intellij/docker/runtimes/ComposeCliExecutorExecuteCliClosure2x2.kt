package com.intellij.docker.runtimes

import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.cli.CliExecutor
import kotlinx.coroutines.CoroutineScope
import java.util.HashMap

/**
 * Runs the compose command in the given scope, with its output and input going through the pipe.
 */
internal class ComposeCliExecutorExecuteCliClosure2x2(
  private val pipe: DockerTerminalPipe.WithTty?,
  private val executor: CliExecutor,
  private val processArgs: List<String>,
  private val environmentVariables: HashMap<String, String>,
  private val workDirectory: String?,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    scope.executeCliWithTerminal(pipe, executor, processArgs, environmentVariables, workDirectory)
  }
}
