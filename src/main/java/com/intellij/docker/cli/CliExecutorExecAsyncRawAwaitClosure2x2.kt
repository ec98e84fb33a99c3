package com.intellij.docker.cli

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runInterruptible

/**
 * Waits for the process to exit (interrupted if the coroutine is cancelled) and produces the result
 * from its exit code.
 */
internal class CliExecutorExecAsyncRawAwaitClosure2x2<T>(
  private val resultProducer: (Int) -> T,
  private val runningProcess: Process,
) : suspend (CoroutineScope) -> T {
  override suspend fun invoke(scope: CoroutineScope): T = resultProducer(runInterruptible { runningProcess.waitFor() })
}
