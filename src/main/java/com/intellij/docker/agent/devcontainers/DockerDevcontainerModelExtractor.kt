/*
 * Rewrites `--env-file` values in a devcontainer model's run arguments using a caller-supplied
 * resolver, and runs a CLI command on the IO dispatcher while streaming its output to the
 * coroutine's messages printer.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter.Companion.messagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.nullize
import java.nio.file.Path
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Replaces the values of `--env-file` run arguments with the paths returned by [extractFile]
 */
internal suspend fun DevcontainerJsonModel.normalizeRunArgs(
  extractFile: suspend (String) -> Path?,
): DevcontainerJsonModel {
  // When there are no run arguments to scan, the same model is returned, not a copy.
  if (runArgs?.nullize() == null) return this

  val acc = mutableListOf<String>()
  for ((index, arg) in runArgs.withIndex()) {
    // An argument is replaced only when the argument before it is exactly `--env-file`, so
    // ["--env-file", "a.env"] becomes ["--env-file", resolved path]; a null resolution keeps
    // "a.env".
    if (index - 1 >= 0 && runArgs[index - 1] == "--env-file") {
      acc.add(extractFile(arg)?.toString() ?: arg)
    }
    else {
      acc.add(arg)
    }
  }
  return copy(runArgs = acc)
}

internal suspend fun Cli.git(command: String, workingDir: Path, envs: Map<String, String>): Int {
  val printer = coroutineContext.messagesPrinter
  printer?.printInfo("$exePath $command")

  return withContext(Dispatchers.IO) {
    // Each space separates arguments, so no argument can contain a space; stdout and stderr lines
    // both go to the printer's tty pipe.
    val process = execAsync(command.split(" "), envs,
                            { line -> printer?.let { DockerTerminalPipe.WithTty.asPipe(it)?.print(line) } },
                            { line -> printer?.let { DockerTerminalPipe.WithTty.asPipe(it)?.print(line) } },
                            workDirectory = workingDir.toString()) { it }
    val exitCode = process.await()
    // A non-zero code throws, so a normal return is always 0.
    when {
      exitCode != 0 -> throw RuntimeException(DockerAgentBundle.message("DockerDevcontainerModelExtractor.process.failed.with.non.zero.exit.code", exitCode))
      else -> exitCode
    }
  }
}
