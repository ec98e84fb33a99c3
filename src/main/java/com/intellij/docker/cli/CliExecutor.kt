/*
 * Runs an executable as CLI commands. Command lines are built as PTY or plain UTF-8 command lines.
 * Processes are created on the IO dispatcher through the optional processCreator or
 * GeneralCommandLine.createProcess. The handler-based paths attach a listener that forwards stdout
 * and stderr with CRLF line endings to callbacks and wrap the result in AsyncCliProcessImpl.
 * execAsyncRaw skips the handler and exposes the bare Process. normalize rewrites caller-supplied
 * command lines to use this executable and its additional environment.
 */
package com.intellij.docker.cli

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.cli.AsyncCliProcess
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.terminal.pipe.isVerboseLoggingEnabled
import com.intellij.docker.utils.destroyProcess
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.process.AnsiEscapeDecoder
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.execution.process.ProcessOutputType
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import java.io.OutputStream
import java.nio.charset.StandardCharsets
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

private val logger by lazy { Logger.getInstance(CliExecutor::class.java) }

open class CliExecutor @JvmOverloads constructor(
  exe: String,
  private val additionalEnvs: Map<String, String> = emptyMap(),
  private val processCreator: (suspend (GeneralCommandLine) -> Process)? = null,
) : Cli.Base(exe, additionalEnvs) {
  /**
   * Command lines implementing this marker are created as they are by createProcess, skipping
   * normalize.
   */
  @ApiStatus.Internal
  interface DirectRun

  @Throws(ExecutionException::class)
  suspend fun createProcess(generalCommandLine: GeneralCommandLine) : Process {
    // normalize changes the passed command line in place, so the caller's object ends up with this
    // executable's path.
    return doCreateProcess(if (generalCommandLine is DirectRun) generalCommandLine else normalize(generalCommandLine))
  }

  @Throws(ApiTaskException::class)
  suspend fun execAsync(
    commandLine: GeneralCommandLine,
    handleError: (String) -> Unit,
    handleOutput: (String) -> Unit,
    handleTerminated: (Int) -> Unit,
  ): AsyncCliProcess<Unit> {
    // Caller-built command lines are normalized; the result producer ignores the exit code and
    // yields Unit.
    return createAsyncCliProcess(normalize(commandLine),
                                 handleError, handleOutput, handleTerminated) {}
  }

  @Throws(ApiTaskException::class)
  final override suspend fun <T> doExecAsync(
    args: List<String>,
    envs: Map<String, String>,
    handleError: (String) -> Unit,
    handleOutput: (String) -> Unit,
    handleTerminated: (Int) -> Unit,
    workDirectory: String?,
    inputFile: Path?,
    pty: Cli.PtyOptions?,
    resultProducer: (Int) -> T,
  ): AsyncCliProcess<T> {
    // The command line built here already has this executable's path and is not passed through
    // normalize.
    val commandLine: GeneralCommandLine = createCommandLine(this, args, workDirectory, inputFile, pty, envs)
    return createAsyncCliProcess(commandLine, handleError, handleOutput, handleTerminated, resultProducer)
  }

  private fun normalize(commandLine: GeneralCommandLine): GeneralCommandLine {
    // Parameters are saved before clearing so they can be re-added after the exe path and
    // environment, in the same order; for example [ps, -a] stays [ps, -a].
    val params = commandLine.parametersList.list
    commandLine.parametersList.clearAll()
    commandLine.withExePath(exePath)
    commandLine.withEnvironment(additionalEnvs)
    commandLine.addParameters(params)
    return commandLine
  }

  private fun logInfo(text: String, outputType: Key<*>) {
    // Only text with non-whitespace content is logged.
    if (text.trim().isNotBlank()) {
      logger.info(text)
    }
  }

  private fun logWarn(text: String, outputType: Key<*>) {
    if (text.trim().isNotBlank()) {
      logger.warn(text)
    }
  }

  @Throws(ApiTaskException::class)
  private suspend fun <T> createAsyncCliProcess(
    commandLine: GeneralCommandLine,
    handleError: (String) -> Unit,
    handleOutput: (String) -> Unit,
    handleTerminated: (Int) -> Unit,
    resultProducer: (Int) -> T,
  ): AsyncCliProcessImpl<T> {
    try {
      val process = doCreateProcess(commandLine)
      // PTY command lines get the dedicated handler class and all others get OSProcessHandler,
      // both given the command string and charset.
      val handler = if (commandLine is PtyCommandLine) {
        CliExecutorCreateAsyncCliProcessHandlerClosure(process, commandLine.commandLineString, commandLine.charset)
      } else {
        OSProcessHandler(process, commandLine.commandLineString, commandLine.charset)
      }
      handler.addProcessListener(
        if (isVerboseLoggingEnabled()) {
          val ansiDecoder = AnsiEscapeDecoder()
          MyProcessListener(handleError = { error ->
                              handleError(error)
                              ansiDecoder.escapeText(error, ProcessOutputTypes.STDERR, ::logWarn)
                            }, handleOutput = { output ->
                              handleOutput(output)
                              ansiDecoder.escapeText(output, ProcessOutputTypes.STDOUT, ::logInfo)
                            }, handleTerminated = handleTerminated)
        }
        else MyProcessListener(handleError, handleOutput, handleTerminated)
      )
      // The listener is registered before startNotify so it sees output from the start.
      handler.startNotify()
      return AsyncCliProcessImpl(handler, resultProducer)
    }
    catch (e: ProcessNotCreatedException) {
      // Only ProcessNotCreatedException is wrapped in ApiTaskException; other exceptions propagate
      // as they are.
      throw ApiTaskException(e)
    }
  }

  internal suspend fun doCreateProcess(generalCommandLine: GeneralCommandLine): Process =
    withContext(Dispatchers.IO) { processCreator?.invoke(generalCommandLine) ?: generalCommandLine.createProcess() }

  override suspend fun <T> execAsyncRaw(
    args: List<String>,
    envs: Map<String, String>,
    workDirectory: String?,
    inputFile: Path?,
    pty: Cli.PtyOptions?,
    resultProducer: (Int) -> T,
  ): AsyncCliProcess<T> {
    try {
      // No handler or listener is attached here; the caller reads the process streams itself.
      val commandLine = normalize(createCommandLine(this, args, workDirectory, inputFile, pty, envs))
      val runningProcess = doCreateProcess(commandLine)
      return object : AsyncCliProcess<T> {
        override val process: Process
          get() = runningProcess

        override fun isTerminated(): Boolean = !runningProcess.isAlive()

        override val processInput: OutputStream
          get() = runningProcess.outputStream

        override suspend fun await(): T {
          // Awaiting is delegated to the closure built from resultProducer and the process, run on
          // the IO dispatcher.
          return withContext(Dispatchers.IO, CliExecutorExecAsyncRawAwaitClosure2x2(resultProducer, runningProcess))
        }

        override fun cancel() {
          // Cancel destroys the process through the shared utility, using the command string and
          // charset.
          runningProcess.destroyProcess(commandLine.commandLineString, commandLine.charset)
        }
      }
    }
    catch (e: ProcessNotCreatedException) {
      throw ApiTaskException(e)
    }
  }

  companion object {
    private fun createCommandLine(
      cliExecutor: CliExecutor,
      args: List<String>,
      workDirectory: String?,
      inputFile: Path?,
      pty: Cli.PtyOptions?,
      envs: Map<String, String>,
    ): GeneralCommandLine {
      val commandLine: GeneralCommandLine
      // PTY options turn console mode off, set the initial rows and columns, and use the CONSOLE
      // parent environment.
      if (pty != null) {
        commandLine = PtyCommandLine()
        commandLine.withConsoleMode(false)
        commandLine.withInitialRows(pty.rows)
        commandLine.withInitialColumns(pty.columns)
        commandLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE)
      }
      else {
        commandLine = GeneralCommandLine()
      }
      commandLine.withExePath(
        cliExecutor.exePath)
      commandLine.withWorkDirectory(workDirectory)
      commandLine.withEnvironment(envs)
      // UTF-8 is set whether or not a PTY is used.
      commandLine.withCharset(StandardCharsets.UTF_8)
      commandLine.addParameters(args)
      if (inputFile != null) {
        // The input file is fed to the process's standard input.
        commandLine.withInput(inputFile.toFile())
      }
      return commandLine
    }
  }

  private class MyProcessListener(
    private val handleError: (String) -> Unit = {},
    private val handleOutput: (String) -> Unit = {},
    private val handleTerminated: (Int) -> Unit = {},
  ) : ProcessAdapter() {
    override fun processTerminated(event: ProcessEvent) {
      // Forwards the exit code from the termination event.
      handleTerminated(event.exitCode)
    }

    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
      // Line endings are passed on as CRLF
      val text = event.text.replace("\r", "").replace("\n", "\r\n")
      when (outputType) {
        ProcessOutputType.STDOUT -> handleOutput(text)
        ProcessOutputType.STDERR -> handleError(text)
      }
    }
  }
}
