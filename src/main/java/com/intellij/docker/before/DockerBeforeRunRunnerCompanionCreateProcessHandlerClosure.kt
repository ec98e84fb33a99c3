/*
 * A process handler for the before-run task whose lifetime follows a deployment promise.
 * startNotify launches a coroutine in the Docker main scope that awaits the promise, then reports
 * exit code 1 on failure or the code from DockerBeforeRunRunner.waitForExitCode. Stopping or
 * detaching the handler cancels a still-pending promise.
 */
package com.intellij.docker.before

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.execution.process.ProcessHandler
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration
import kotlinx.coroutines.future.await
import java.io.OutputStream
import java.util.concurrent.CompletableFuture

/**
 * Reports termination once the runtime from [promise] has finished; destroying or detaching cancels [promise].
 */
@Suppress("UnstableApiUsage", "UsagesOfObsoleteApi")
internal class DockerBeforeRunRunnerCompanionCreateProcessHandlerClosure(
  private val runConfig: DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>,
  private val promise: CompletableFuture<DockerRuntime>,
) : ProcessHandler() {

  override fun startNotify() {
    super.startNotify()

    DockerMainCoroutineScopeHolder.getInstance().launch {
      // runCatching also catches the failure of a cancelled or failed promise; it is logged as a
      // warning and ends the handler with code 1.
      val resultOrError = runCatching { promise.await() }
      resultOrError.exceptionOrNull()?.let { DockerBeforeRunRunner.LOG.warn(it) }
      val runtime = resultOrError.getOrNull()
      if (runtime == null) {
        notifyProcessTerminated(1)
      }
      else {
        val exitCode = DockerBeforeRunRunner.waitForExitCode(runtime, runConfig)
        notifyProcessTerminated(exitCode)
      }
    }
  }

  override fun destroyProcessImpl() {
    // Destroying reports exit code 0 first, then cancels the pending deployment.
    notifyProcessTerminated(0)
    cancelPromise()
  }

  override fun detachProcessImpl() {
    notifyProcessDetached()
    cancelPromise()
  }

  /**
   * Returning false makes stopping go through destroyProcessImpl rather than detachProcessImpl by
   * default.
   */
  override fun detachIsDefault(): Boolean {
    return false
  }

  override fun getProcessInput(): OutputStream? {
    return null
  }

  private fun cancelPromise() {
    // cancel(true) is applied only while the promise is still pending; a completed promise is left
    // untouched.
    if (promise.isDone.not()) promise.cancel(true)
  }
}
