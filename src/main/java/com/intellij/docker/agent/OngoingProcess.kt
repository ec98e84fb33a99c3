package com.intellij.docker.agent

import kotlinx.coroutines.runBlocking

/**
 * Accesses and controls an existing process
 */
interface OngoingProcess {
  suspend fun waitForCompletion()

  /**
   * @deprecated use suspend [waitForCompletion] function
   */
  @Deprecated(message = "use suspend waitForCompletion function")
  fun await(): Unit = runBlocking { waitForCompletion() }

  /**
   * Cancels/kills this process
   */
  fun cancel()
}
