/*
 * Runs Docker agent operations under IDE progress, either launched on the service's coroutine
 * scope with a background progress indicator and balloon notifications, or blocking behind a modal
 * progress dialog. Both paths end in doPerform, which starts the task with a callback that maps
 * step reports to the raw progress reporter and forwards success or failure. The returned
 * OngoingProcess is then awaited, and cancelling the surrounding coroutine cancels it.
 */
package com.intellij.docker.registry

import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.OngoingProcess
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.platform.ide.progress.ModalTaskOwner
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.progress.RawProgressReporter
import com.intellij.platform.util.progress.reportRawProgress
import com.intellij.remoteServer.util.CloudNotifier
import com.intellij.remoteServer.util.ServerRuntimeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext
import kotlin.math.min

/**
 * Executes a given [task] in background with cancellation support, handles errors, and reports progress.
 */
@Service
class DockerAgentProgressTaskExecutor private constructor(private val myScope: CoroutineScope) {
  companion object {
    fun getInstance(): DockerAgentProgressTaskExecutor = service()

    /**
     * Builds the localized "current of total" text, with both sizes passed through formatSize.
     */
    internal fun formatFraction(current: Long, total: Long): String {
      return DockerBundle.message("RegistryRuntimeTask.current.of.total", formatSize(current), formatSize(total))
    }

    /**
     * Uses binary units: 512 gives "512 bytes", 1536 gives "1.5 kB", and 3145728 gives "3.0 MB".
     * Locale.US keeps the decimal point a dot whatever the user's locale is.
     */
    private fun formatSize(size: Long): String {
      val kilo = 1024
      if (size < kilo) {
        return "$size bytes"
      }
      return if (size < kilo * kilo) {
        String.format(Locale.US, "%.1f kB", size / (1.0 * kilo))
      }
      else {
        String.format(Locale.US, "%.1f MB", size / (1.0 * kilo * kilo))
      }
    }
  }

  /**
   * Executes a given [task] on background, shows notifications on success/error and doesn't block calling thread
   * @param defaultSuccessMessage used when [task] haven't returned success message
   */
  fun performAsyncWithNotification(project: Project,
                                   title: String,
                                   defaultSuccessMessage: String,
                                   task: suspend (DockerAgentProgressCallback) -> OngoingProcess): CompletableFuture<Unit> {
    val notifier = CloudNotifier("Docker")
    // Completed only from the success and error callbacks, or from a ServerRuntimeException thrown
    // by the task, so callers learn the outcome through the future and not through the launch.
    val promise: CompletableFuture<Unit> = CompletableFuture()
    // The launch is not awaited, so the calling thread returns at once with the pending promise.
    myScope.launch {
      withBackgroundProgress(project, title) {
        reportRawProgress { reporter ->
          doPerform(reporter,
                    onSuccess = { message ->
                      notifier.showMessage(message ?: defaultSuccessMessage, MessageType.INFO)
                      promise.complete(Unit)
                    },
                    onError = { error ->
                      notifier.showMessage(error.message, MessageType.ERROR)
                      promise.completeExceptionally(error)
                    },
                    task)
        }
      }
    }
    return promise
  }

  /**
   * Executes a given [task] on background blocking calling thread, throws an exception if failed
   */
  @Throws(ServerRuntimeException::class)
  fun performSync(title: String, task: suspend (DockerAgentProgressCallback) -> OngoingProcess) {
    // The modal action is given this reference, and any exception stored in it is rethrown after
    // the dialog closes on the calling thread.
    val error: AtomicReference<ServerRuntimeException?> = AtomicReference(null)
    ApplicationManager.getApplication().invokeAndWait {
      runWithModalProgressBlocking(ModalTaskOwner.guess(), title,
                                   action = DockerAgentProgressTaskExecutorPerformSyncClosure1x1(this, task, error))
    }
    error.get()?.let { throw it }
  }

  @OptIn(InternalCoroutinesApi::class)
  internal suspend fun doPerform(reporter: RawProgressReporter,
                                 onSuccess: (String?) -> Unit,
                                 onError: (ServerRuntimeException) -> Unit,
                                 task: suspend (DockerAgentProgressCallback) -> OngoingProcess
  ) {
    val ongoingProcess: OngoingProcess
    try {
      // A total of 0 marks an indeterminate step, so the fraction is set to 0.0 and no size text
      // is appended. For 3072 of 2048 bytes, min caps the fraction at 1.0.
      ongoingProcess = task(object : DockerAgentProgressCallback {
        override fun step(status: String?, current: Long, total: Long) {
          val intermediate = total == 0L
          reporter.fraction(if (intermediate) 0.0 else min(current.toDouble() / total, 1.0))
          reporter.text(status + (if (total == 0L) "" else " " + DockerAgentProgressTaskExecutor.formatFraction(current, total)))
        }

        override fun succeeded(message: String?) {
          onSuccess(message)
        }

        override fun failed(message: String) {
          onError(ServerRuntimeException(message))
        }
      })
    } catch (e: ServerRuntimeException) {
      onError(e)
      return
    }

    // onCancelling runs the handler as soon as the job begins cancelling. invokeImmediately runs
    // it at once if the job is already cancelling, so the process is not left running.
    coroutineContext.job.invokeOnCompletion(onCancelling = true, invokeImmediately = true) {
      ongoingProcess.cancel()
    }

    // Suspends until the process finishes. Success or failure is reported through the callback's
    // succeeded and failed methods.
    ongoingProcess.waitForCompletion()
  }
}
