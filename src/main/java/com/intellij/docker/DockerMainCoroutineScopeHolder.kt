/*
 * Holds the application-wide coroutine scope supplied to the service and lets callers start work
 * in it. launch, runAsync and future pass their arguments straight to the scope, and
 * createChildScope builds scopes tied to its job.
 */
package com.intellij.docker

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.future.future
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * The plug-in's application-wide coroutine scope; it ends when the application disposes the service.
 */
@Service(Service.Level.APP)
class DockerMainCoroutineScopeHolder(@get:JvmName("scope") val scope: CoroutineScope) {

  /**
   * The property's getter is named scope() on the JVM, so this gives Java callers a getScope() as
   * well.
   */
  fun getScope(): CoroutineScope = scope

  /**
   * A scope whose job is a child of the main scope's job, so cancelling the main scope cancels it.
   */
  fun createChildScope(context: CoroutineContext = EmptyCoroutineContext, supervisor: Boolean = true): CoroutineScope {
    val parent = scope.coroutineContext.job
    // The new job is added last, so it replaces any Job passed in context; with a SupervisorJob a
    // failing child does not cancel its siblings, while with a plain Job it does.
    return CoroutineScope(scope.coroutineContext + context + if (supervisor) SupervisorJob(parent) else Job(parent))
  }

  fun createChildScope(useSupervisorJob: Boolean): CoroutineScope = createChildScope(supervisor = useSupervisorJob)

  fun launch(context: CoroutineContext = EmptyCoroutineContext,
             start: CoroutineStart = CoroutineStart.DEFAULT,
             block: suspend CoroutineScope.() -> Unit): Job = scope.launch(context, start, block)

  fun <T> runAsync(context: CoroutineContext = EmptyCoroutineContext,
                   start: CoroutineStart = CoroutineStart.DEFAULT,
                   block: suspend CoroutineScope.() -> T): Deferred<T> = scope.async(context, start, block)

  /**
   * The future completes with the block's result or exception, and it completes exceptionally when
   * the scope is cancelled.
   */
  fun <T> future(context: CoroutineContext = EmptyCoroutineContext,
                 start: CoroutineStart = CoroutineStart.DEFAULT,
                 block: suspend CoroutineScope.() -> T): CompletableFuture<T> = scope.future(context, start, block)

  companion object {
    @JvmStatic
    fun getInstance(): DockerMainCoroutineScopeHolder = service()

    val instance: DockerMainCoroutineScopeHolder
      @JvmName("instance") get() = getInstance()
  }
}
