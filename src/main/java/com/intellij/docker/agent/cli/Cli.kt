/*
 * Runs the executable at exePath as an async process. Every execAsync overload and
 * execAsyncWithResult lead to the generic execAsync. Base implements that execAsync by adding
 * additionalEnvs and handing off to doExecAsync. execAsyncWithResult collects output lines into a
 * ProcessResult. run builds on it on the IO dispatcher and turns a non-zero exit into
 * ExitCodeException.
 */
package com.intellij.docker.agent.cli

import com.intellij.docker.agent.util.nullize
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface Cli {
  val exePath: String

  suspend fun <T> execAsync(
    args: List<String>,
    envs: Map<String, String> = emptyMap(),
    handleError: (String) -> Unit = {},
    handleOutput: (String) -> Unit = {},
    handleTerminated: (Int) -> Unit = {},
    workDirectory: String? = null,
    inputFile: Path? = null,
    pty: PtyOptions? = null,
    resultProducer: (Int) -> T
  ): AsyncCliProcess<T>

  suspend fun execAsync(
    args: List<String>,
    envs: Map<String, String> = emptyMap(),
    handleError: (String) -> Unit = {},
    handleOutput: (String) -> Unit = {},
    handleTerminated: (Int) -> Unit = {},
    workDirectory: String? = null,
    inputFile: Path? = null,
    pty: PtyOptions? = null
  ): AsyncCliProcess<Unit> = execAsync(args, envs, handleError, handleOutput, handleTerminated, workDirectory, inputFile, pty, { })

  suspend fun execAsyncWithResult(
    args: List<String>,
    envs: Map<String, String> = emptyMap(),
    handleError: (String) -> Unit = {},
    handleOutput: (String) -> Unit = {},
    handleTerminated: (Int) -> Unit = {},
    workDirectory: String? = null,
    inputFile: Path? = null,
    pty: PtyOptions? = null
  ): AsyncCliProcess<ProcessResult> {

    // Filled line by line by the wrapped handlers; resultProducer copies them with toList, so the
    // ProcessResult holds a snapshot taken when it runs.
    val stdOut = mutableListOf<String>()
    val stdErr = mutableListOf<String>()

    // then runs the caller's handler first and then records the line, so callers still see output
    // while it is collected.
    return execAsync(args, envs, then(handleError) { stdErr.add(it) }, then(handleOutput) { stdOut.add(it) },
                     handleTerminated, workDirectory, inputFile, pty, { exitCode -> ProcessResult(exitCode, stdOut.toList(), stdErr.toList()) })
  }

  suspend fun <T> run(args: Array<String>, transform: (stdOut: List<String>) -> T): T = withContext(Dispatchers.IO) {
    // Blank arguments are dropped, e.g. ["ps", "", "-a"] becomes ["ps", "-a"].
    val commandArgs = args.filter(String::isNotBlank).toList()
    val process = execAsyncWithResult(commandArgs)

    val result = process.await()

    // transform only ever sees stdout of a zero-exit run; any other code throws with the full
    // result attached.
    if (result.exitCode != 0) {
      throw ExitCodeException(result.exitCode, result)
    }
    else {
      transform(result.stdOut)
    }
  }

  suspend fun <T> execAsyncRaw(args: List<String>,
                               envs: Map<String, String> = emptyMap(),
                               workDirectory: String? = null,
                               inputFile: Path? = null,
                               pty: PtyOptions? = null,
                               resultProducer: (Int) -> T): AsyncCliProcess<T>

  abstract class Base(override val exePath: String, private val additionalEnvs: Map<String, String>) : Cli {

    protected abstract suspend fun <T> doExecAsync(
      args: List<String>,
      envs: Map<String, String> = emptyMap(),
      handleError: (String) -> Unit = {},
      handleOutput: (String) -> Unit = {},
      handleTerminated: (Int) -> Unit = {},
      workDirectory: String? = null,
      inputFile: Path? = null,
      pty: PtyOptions? = null,
      resultProducer: (Int) -> T): AsyncCliProcess<T>

    // The caller's envs come first in the map sum, so on a clash additionalEnvs wins: envs {A=1}
    // plus additionalEnvs {A=2} gives A=2.
    override suspend fun <T> execAsync(
      args: List<String>,
      envs: Map<String, String>,
      handleError: (String) -> Unit,
      handleOutput: (String) -> Unit,
      handleTerminated: (Int) -> Unit,
      workDirectory: String?,
      inputFile: Path?,
      pty: PtyOptions?,
      resultProducer: (Int) -> T): AsyncCliProcess<T> =
      doExecAsync(args, envs + additionalEnvs, handleError, handleOutput,
                  handleTerminated, workDirectory, inputFile, pty, resultProducer)
  }

  /**
   * Terminal size, given in columns and rows, passed when a pseudo-terminal is requested.
   */
  data class PtyOptions(val columns: Int, val rows: Int)

  /**
   * The message joins stderr lines with spaces and falls back to stdout when stdErr.nullize()
   * yields null.
   */
  class ExitCodeException(val exitCode: Int, val result: ProcessResult) :
    RuntimeException("Exit code: $exitCode, " +
                     "Error: ${(result.stdErr.nullize() ?: result.stdOut).joinToString(" ")}")
}

/**
 * Does nothing on exit code 0; otherwise it throws with the code plus stdout and stderr sections,
 * each added only when its joined text is non-empty.
 */
fun ProcessResult.throwExceptionOnError() {
  if (exitCode != 0) {
    val sb = java.lang.StringBuilder("Process is exited with non zero code: $exitCode.")
    val stdOut = stdOut.joinToString("\n")
    val stdErr = stdErr.joinToString("\n")
    if (stdOut.isNotEmpty()) {
      sb.append("\n\rstdout: $stdOut")
    }
    if (stdErr.isNotEmpty()) {
      sb.append("\n\rstderr: $stdErr")
    }
    throw RuntimeException(sb.toString())
  }
}

/**
 * Composes two callbacks: first runs for its side effect, then func's result is returned;
 * crossinline is required because both are called inside the returned lambda.
 */
private inline fun <A, B> then(crossinline first: (A) -> Unit, crossinline func: (A) -> B): (A) -> B = {
  first(it)
  func(it)
}
