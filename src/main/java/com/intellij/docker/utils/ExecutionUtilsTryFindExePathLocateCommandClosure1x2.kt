/*
 * Receives a Throwable but discards it, returning where(serviceName, cliProvider) computed from
 * the captured name and CLI provider.
 */
package com.intellij.docker.utils

import com.intellij.docker.agent.cli.Cli

internal class ExecutionUtilsTryFindExePathLocateCommandClosure1x2(
  private val serviceName: String,
  private val cliProvider: (String) -> Cli,
) : suspend (Throwable) -> String {
  override suspend fun invoke(error: Throwable): String {
    return where(serviceName, cliProvider)
  }
}
