package com.intellij.docker.utils

import kotlinx.coroutines.CoroutineScope

internal class ExecutionUtilsTryFindExePathCurrentResultClosure1x1(
  private val locateCommand: suspend (util: String) -> String,
  private val util: String,
) : suspend (CoroutineScope) -> String {
  /**
   * Ignores the scope and runs the captured locate command on the captured utility name.
   */
  override suspend fun invoke(scope: CoroutineScope): String {
    return locateCommand(util)
  }
}
