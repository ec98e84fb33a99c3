/*
 * Adds a transition status that overrides the subclass's own status while an operation is pending.
 * Both forms of runStatusTransition set this status and refresh the service view. Each form then
 * clears it and refreshes again, either when the future completes or when the block returns or
 * throws.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerStatus
import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import java.util.concurrent.CompletableFuture

/**
 * A runtime that lives under a connected server: it knows its context and may show a transition
 * status while an operation on it is pending.
 */
abstract class DockerRuntimeBase(val context: DockerRuntimeContext, project: Project) : DockerRuntime(project) {
  /**
   * This may be written from a future's completion callback and read elsewhere, so it is volatile.
   */
  @Volatile
  private var myTransitionStatus: DockerTransitionStatus? = null

  /**
   * A pending transition wins over the runtime's own status.
   */
  final override val status: DockerStatus
    get() = myTransitionStatus ?: doGetStatus()

  protected abstract fun doGetStatus(): DockerStatus

  open val runtimeNavigatable: DockerRuntimeNavigatable?
    get() = null

  fun computeNavigatable(): Navigatable? = runtimeNavigatable?.navigatable

  fun computeVirtualFile(): VirtualFile? = runtimeNavigatable?.virtualFile

  val deferredRuntime: DockerDeferredRuntime<*>?
    get() = getDeferredRuntime(this)

  private fun setTransitionStatus(status: DockerTransitionStatus?) {
    myTransitionStatus = status
    DockerMainServiceViewContributor.refresh(serviceViewContributor) { "refresh on status transition ${status ?: "finished"} of $this" }
  }

  fun <T> runStatusTransition(status: DockerTransitionStatus, future: CompletableFuture<T>): CompletableFuture<T> {
    setTransitionStatus(status)
    // Returns the whenComplete stage, so callers see the result only after the status is cleared.
    // The status is also cleared when the future fails.
    return future.whenComplete { _, _ -> setTransitionStatus(null) }
  }

  suspend fun <T> runStatusTransition(status: DockerTransitionStatus, block: suspend () -> T): T {
    setTransitionStatus(status)
    try {
      return block()
    }
    finally {
      setTransitionStatus(null)
    }
  }
}
