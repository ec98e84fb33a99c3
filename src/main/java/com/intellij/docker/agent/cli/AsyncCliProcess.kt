/*
 * Handle to a started process: await its result, write input, check termination.
 */
package com.intellij.docker.agent.cli

import java.io.OutputStream

interface AsyncCliProcess<out T> : CancelableCliProcess {
  suspend fun await(): T
  val process: Process

  val processInput: OutputStream

  fun isTerminated(): Boolean
}
