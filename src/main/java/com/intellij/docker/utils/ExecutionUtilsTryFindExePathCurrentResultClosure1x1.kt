package com.intellij.docker.utils

import kotlinx.coroutines.CoroutineScope

internal class ExecutionUtilsTryFindExePathCurrentResultClosure1x1(
  private val locateCommand: suspend (util: String) -> String?,
  private val util: String,
) : suspend (CoroutineScope) -> String {
  /**
   * Ignores the scope and runs the captured locate command on the captured utility name; a null
   * result fails, so the caller falls back.
   */
  override suspend fun invoke(scope: CoroutineScope): String {
    return checkNotNull(locateCommand(util)) { "$util not found" }
  }
}
