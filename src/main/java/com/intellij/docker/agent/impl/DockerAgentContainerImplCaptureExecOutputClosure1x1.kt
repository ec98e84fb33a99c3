package com.intellij.docker.agent.impl

import com.github.dockerjava.core.command.ExecStartResultCallback
import java.io.ByteArrayOutputStream
import java.util.concurrent.CompletableFuture

// Completes the promise with the captured stdout once the exec finishes, or with the error
internal class DockerAgentContainerImplCaptureExecOutputClosure1x1(
  private val capturedOut: ByteArrayOutputStream,
  capturedErr: ByteArrayOutputStream,
  private val promise: CompletableFuture<ByteArray?>,
) : ExecStartResultCallback(capturedOut, capturedErr) {
  /**
   * The promise fails before the base callback handles the error, so waiters see the original
   * throwable.
   */
  override fun onError(throwable: Throwable) {
    promise.completeExceptionally(throwable)
    super.onError(throwable)
  }

  override fun onComplete() {
    // The check skips completion if onError already failed the promise.
    if (!promise.isDone) {
      promise.complete(capturedOut.toByteArray())
    }
    super.onComplete()
  }
}
