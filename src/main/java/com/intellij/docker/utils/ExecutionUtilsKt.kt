/*
 * Finds the executable path for a service name, either through a locate command or by searching
 * the local PATH, and falls back to a guessed path when that fails. The public tryFindExePath
 * overloads turn their locate step into a function that returns a Result, then try each name in
 * order through tryFindExePathWithDetailedResult. They return the first Found path, and otherwise
 * the path of the last Fallback. The fallback depends on the target: remote targets keep the bare
 * name, macOS adds the /usr/local/bin/ prefix, and other systems search PATH, adding .exe on
 * Windows.
 */
package com.intellij.docker.utils

import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.util.recoverSafeCatching
import com.intellij.docker.agent.util.safeCatching
import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.openapi.util.SystemInfo
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.SystemDependent

/**
 * Returns the absolute path when PATH holds baseName, and otherwise baseName itself, so callers
 * can't tell the two cases apart.
 */
@ApiStatus.Internal
fun tryToFindInPath(baseName: String): @SystemDependent String = tryToFindInPathWithDetailedResult(baseName).path

@ApiStatus.Internal
suspend fun tryFindExePath(serviceName: String, isRemote: Boolean, cliProvider: (String) -> Cli): @SystemDependent String =
  tryFindExePath(listOf(serviceName), isRemote, cliProvider)

@ApiStatus.Internal
suspend fun tryFindExePath(serviceNames: List<String>, isRemote: Boolean, cliProvider: (String) -> Cli): @SystemDependent String {
  check(serviceNames.isNotEmpty()) { "At least one service name is expected" }

  // For remote targets, a failure from the first closure is recovered by running the second one.
  // Windows and other local systems use a single closure each.
  val locateCommand: suspend (String) -> Result<String> = when {
    isRemote -> { serviceName ->
      safeCatching(ExecutionUtilsTryFindExePathLocateCommandClosure1x1(serviceName, cliProvider))
        .recoverSafeCatching(ExecutionUtilsTryFindExePathLocateCommandClosure1x2(serviceName, cliProvider))
    }
    SystemInfo.isWindows -> { serviceName ->
      safeCatching(ExecutionUtilsTryFindExePathLocateCommandClosure2x1(serviceName, cliProvider))
    }
    else -> { serviceName ->
      safeCatching(ExecutionUtilsTryFindExePathLocateCommandClosure3x1(serviceName, cliProvider))
    }
  }

  // Despite its name, this is overwritten on each miss, so it holds the last fallback. For
  // example, remote names ["a","b"] that are both unlocated yield "b".
  var firstFallbackResult: FindExeResult.Fallback? = null

  for (serviceName in serviceNames) {
    when (val currentResult = tryFindExePathWithDetailedResult(serviceName, isRemote, locateCommand)) {
      is FindExeResult.Found -> return currentResult.path
      is FindExeResult.Fallback -> {
        firstFallbackResult = currentResult
      }
    }
  }

  return firstFallbackResult?.path ?: error("Fallback result was expected")
}

@ApiStatus.Internal
suspend fun tryFindExePath(
  serviceNames: List<String>,
  isRemote: Boolean,
  locateCommand: suspend (String) -> @SystemDependent String?,
): @SystemDependent String {
  check(serviceNames.isNotEmpty()) { "At least one service name is expected" }

  var firstFallbackResult: FindExeResult.Fallback? = null

  for (serviceName in serviceNames) {
    // Wraps the nullable-returning locateCommand so that it fits the Result-based helper.
    val function: suspend (String) -> Result<String> = { serviceName ->
      safeCatching(ExecutionUtilsTryFindExePathCurrentResultClosure1x1(locateCommand, serviceName))
    }
    when (val currentResult = tryFindExePathWithDetailedResult(serviceName, isRemote, function)) {
      is FindExeResult.Found -> return currentResult.path
      is FindExeResult.Fallback -> {
        firstFallbackResult = currentResult
      }
    }
  }

  return firstFallbackResult?.path ?: error("Fallback result was expected")
}

private suspend fun tryFindExePathWithDetailedResult(
  serviceName: String,
  isRemote: Boolean,
  locateCommand: suspend (String) -> Result<String>,
): FindExeResult {
  // The locate command always runs, and the fallback below is always computed as well, even when
  // locating succeeds. For local non-Mac systems, this means a PATH search on every call.
  val locateCommandResult = locateCommand(serviceName)
  val exeFoundResult = locateCommandResult.toExeFoundResultOnSuccess()
  val fallbackResult = when {
    isRemote -> {
      // No PATH guess for remote targets, just the service name
      FindExeResult.Fallback(serviceName)
    }
    SystemInfo.isMac -> {
      FindExeResult.Fallback("/usr/local/bin/" + serviceName)
    }
    else -> {
      val guessedServiceName = if (SystemInfo.isWindows) serviceName + ".exe" else serviceName
      tryToFindInPathWithDetailedResult(guessedServiceName)
    }
  }
  // A failed locate yields the fallback, which can still be Found. For example, on Linux a failed
  // locate with /usr/bin/docker on PATH gives Found("/usr/bin/docker").
  return if (exeFoundResult.isFailure) fallbackResult else exeFoundResult.getOrThrow()
}

private fun tryToFindInPathWithDetailedResult(baseName: String): FindExeResult {
  val pathFile = PathEnvironmentVariableUtil.findInPath(baseName)
  return if (pathFile != null) {
    FindExeResult.Found(pathFile.absolutePath)
  }
  else {
    FindExeResult.Fallback(baseName)
  }
}

private fun Result<String>.toExeFoundResultOnSuccess(): Result<FindExeResult> = map(FindExeResult::Found)

/**
 * Runs which on the name and keeps only the first output line, trimmed. The where variant below
 * appends .exe to the name first.
 */
suspend fun which(serviceName: String, cliProvider: (String) -> Cli): String =
  cliProvider("which").run(arrayOf(serviceName)) {
    it.first().trim()
  }

internal suspend fun where(serviceName: String, cliProvider: (String) -> Cli): String =
  cliProvider("where").run(arrayOf("$serviceName.exe")) {
    it.first().trim()
  }
