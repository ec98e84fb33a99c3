/*
 * Runs a compose CLI command through a Cli executor, echoing its output into an optional TTY pipe
 * and feeding terminal resizes and input back into the process. Two async jobs forward these while
 * the wait runs on the IO dispatcher, and both jobs are cancelled on every exit path.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.agent.cli.AsyncCliProcess
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.ProcessResult
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.terminal.pipe.pty
import com.intellij.docker.agent.util.setWinSizeIfPty
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.asNlsSafe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import java.util.HashMap

internal suspend fun CoroutineScope.executeCliWithTerminal(
  pipe: DockerTerminalPipe.WithTty?,
  executor: CliExecutor,
  args: List<String>,
  envs: HashMap<String, String>,
  workDirectory: String?
) {
  val options = pipe?.pty

  // The executor must be a Cli or the cast throws; with a null pipe every callback does nothing.
  val asyncProcess: AsyncCliProcess<ProcessResult> = (executor as Cli).execAsyncWithResult(
    args, envs,
    { pipe?.printError(it.asNlsSafe()) },
    { pipe?.print(it.asNlsSafe()) },
    {
      // Exit code 0 prints no error; exit code 1 prints the message with 1 filled in. The cursor
      // is hidden either way.
      if (it != 0) {
        pipe?.printError(DockerBundle.message("ComposeDeploymentRuntime.process.finished.error.message", it))
      }
      pipe?.setShowCursor(false)
    },
    workDirectory = workDirectory,
    pty = options
  )

  val listenResizeEventJob: Deferred<Unit?> = async {
    pipe?.listenTerminalResizing { winSize ->
      asyncProcess.process.setWinSizeIfPty(winSize.columns, winSize.row)
    }
  }

  val transferInputJob: Deferred<Unit?> = async {
    pipe?.transferTerminalInputTo(asyncProcess.processInput)
  }
  // Cancelling both jobs on the normal and the failing path keeps them from outliving the process.
  try {
    withContext(Dispatchers.IO, ComposeCliExecutorExecuteCliClosure2x2x1(asyncProcess))
  }
  catch (e: Throwable) {
    transferInputJob.cancel()
    listenResizeEventJob.cancel()
    throw e
  }
  transferInputJob.cancel()
  listenResizeEventJob.cancel()
}
