/*
 * Turns a Docker result callback into an OngoingProcess that reports its outcome to the agent
 * progress callback once. Errors are stored as messages by doOnError. Close, cancel and
 * waitForCompletion all end in notifyAgentCallback, which reports whichever message applies.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.OngoingProcess
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate
import com.intellij.docker.agent.util.dockerUserFriendlyMessage
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal abstract class OngoingProcessResultCallbackBase<RR>(
  protected val agentCallback: DockerAgentProgressCallback,
) : AgentResultCallbackTemplate<OngoingProcessResultCallbackBase<RR>, RR>(), OngoingProcess {
  private val myCallbackNotified = AtomicBoolean(false)
  @Volatile private var mySuccessMessage: String? = null
  @Volatile private var myErrorMessage: String? = null

  @Suppress("SameParameterValue")
  protected fun setSuccessMessage(successMessage: String?) {
    mySuccessMessage = successMessage
  }

  protected fun setErrorMessage(errorMessage: String?) {
    myErrorMessage = errorMessage
  }

  override fun doOnError(throwable: Throwable) {
    setErrorMessage(throwable.toString())
  }

  protected open fun onCancel() {
    setSuccessMessage("Operation cancelled")
  }

  @Throws(IOException::class)
  override fun close() {
    try {
      super.close()
    }
    finally {
      // Notify in finally so the agent callback hears of the result even when closing throws.
      notifyAgentCallback()
    }
  }

  @Synchronized
  protected fun notifyAgentCallback() {
    // Only the first caller gets past this flag, so a close after waitForCompletion does not
    // report twice.
    if (!myCallbackNotified.compareAndSet(false, true)) {
      return
    }

    // A recorded error wins over any success message, including the cancellation one.
    if (myErrorMessage != null) {
      agentCallback.failed(Throwable(myErrorMessage).dockerUserFriendlyMessage())
    }
    else {
      agentCallback.succeeded(mySuccessMessage)
    }
  }

  final override fun cancel() {
    runCatching {
      // Set the message before closing, because close triggers the notification that reads it.
      onCancel()
      close()
    }.onFailure { error ->
      myLogger.debug(error.message, error)
    }
  }

  final override suspend fun waitForCompletion() {
    // The blocking wait runs on the IO dispatcher, and failures are logged at debug level rather
    // than thrown.
    ApiTask {
      withContext(Dispatchers.IO) {
        awaitCompletion()
      }
      notifyAgentCallback()
    }.perform().onFailure { error ->
      myLogger.debug(error.message, error)
    }
  }

  companion object {
    private val myLogger: Logger = LoggerFactory.getLogger(OngoingProcessResultCallbackBase::class.java)
  }
}
