/*
 * Discards the scope argument; each call forwards the captured service name and CLI provider to
 * which and returns its string.
 */
package com.intellij.docker.utils

import com.intellij.docker.agent.cli.Cli
import kotlinx.coroutines.CoroutineScope

internal class ExecutionUtilsTryFindExePathLocateCommandClosure3x1(
  private val serviceName: String,
  private val cliProvider: (String) -> Cli,
) : suspend (CoroutineScope) -> String {
  override suspend fun invoke(scope: CoroutineScope): String {
    return which(serviceName, cliProvider)
  }
}
