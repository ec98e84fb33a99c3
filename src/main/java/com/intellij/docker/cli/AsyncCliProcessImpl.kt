/*
 * Adapts a BaseProcessHandler to AsyncCliProcess. await blocks interruptibly on the IO dispatcher
 * until the handler finishes, then maps the process exit value through resultProducer. Cancelling
 * the awaiting coroutine destroys the process through cancel.
 */
package com.intellij.docker.cli

import com.intellij.docker.agent.cli.AsyncCliProcess
import com.intellij.execution.process.BaseProcessHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.runInterruptible
import java.io.OutputStream
import java.util.concurrent.CancellationException

/**
 *  Kotlin coroutines provider for CLI process.
 *
 *  @param handler CLI process handler
 *  @param resultProducer function to produce result after process finish, get exitCode as arg
 */
class AsyncCliProcessImpl<T>(private val handler: BaseProcessHandler<Process>,
                             private val resultProducer: (Int) -> T) : AsyncCliProcess<T> {
  override val process: Process
    get() = handler.process

  /**
   * Read once at construction, unlike process, which is read from the handler on every access.
   */
  override val processInput: OutputStream = handler.processInput

  override fun isTerminated(): Boolean {
    return handler.isProcessTerminated();
  }

  override fun cancel() {
    handler.destroyProcess()
  }

  @OptIn(InternalCoroutinesApi::class)
  override suspend fun await(): T {
    return coroutineScope {
      // onCancelling = true fires as soon as cancellation starts, so the process is destroyed
      // while runInterruptible is still blocked in waitFor.
      coroutineContext.job.invokeOnCompletion(onCancelling = true) {
        if (it is CancellationException) this@AsyncCliProcessImpl.cancel()
      }
      val success = runInterruptible(Dispatchers.IO) {
        handler.waitFor()
      }
      // If waitFor reports that it did not finish, a CancellationException is thrown instead of
      // producing a result.
      if (!success) {
        throw CancellationException()
      }
      val exitValue = handler.process.exitValue()
      resultProducer(exitValue)
    }
  }

  override fun toString(): String {
    return handler.commandLine;
  }
}
