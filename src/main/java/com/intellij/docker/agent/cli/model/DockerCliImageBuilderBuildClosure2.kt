/*
 * Starts the builder's CLI command asynchronously with a pseudo-terminal, then forwards terminal
 * input and resize events to the process in two child coroutines of the given scope. Once the
 * process ends, both forwarding jobs are cancelled and joined, a nonzero exit code raises
 * ApiTaskException, and otherwise the builder maps the result.
 */
package com.intellij.docker.agent.cli.model

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.setWinSizeIfPty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.withContext

// Runs the image build process, wiring its output, input and terminal size to the build pipe.
internal class DockerCliImageBuilderBuildClosure2<BuildResult>(
  private val builder: DockerCliImageBuilder<BuildResult>,
  private val buildPipe: DockerTerminalPipe.WithTty?,
) : suspend (CoroutineScope) -> BuildResult {
  override suspend fun invoke(scope: CoroutineScope): BuildResult {
    // Without a pipe, the pseudo-terminal defaults to 100 columns by 40 rows.
    val cliPtyOptions = Cli.PtyOptions(buildPipe?.terminalColumns ?: 100, buildPipe?.terminalRows ?: 40)
    val asyncResult = builder.cli.execAsyncWithResult(
      builder.args,
      builder.envs,
      { buildPipe?.printError(it) },
      { buildPipe?.print(it) },
      { _: Int -> buildPipe?.setShowCursor(false) },
      builder.workingDirectory,
      pty = cliPtyOptions
    )

    // transfer the input
    val transferInputJob = scope.async {
      // With no pipe, this job completes at once with null.
      buildPipe?.transferTerminalInputTo(asyncResult.processInput)
    }

    // transfer the resize
    val listenTerminalResizingJob = scope.async {
      buildPipe?.listenTerminalResizing { terminalSize ->
        asyncResult.process.setWinSizeIfPty(terminalSize.columns, terminalSize.row)
      }
    }

    val result = withContext(Dispatchers.IO) {
      val r = try {
        asyncResult.await()
      }
      finally {
        // This runs in finally so that input and resize forwarding stop even when awaiting throws
        // or is cancelled.
        transferInputJob.cancelAndJoin()
        listenTerminalResizingJob.cancelAndJoin()
      }

      r
    }

    // Any nonzero exit code, for example 1, becomes an exception that carries that code.
    if (result.exitCode != 0) {
      throw ApiTaskException(DockerAgentBundle.message("DockerCliImageBuilder.image.build.failed.message", result.exitCode))
    }

    return builder.mapToBuildResult(result)
  }
}
