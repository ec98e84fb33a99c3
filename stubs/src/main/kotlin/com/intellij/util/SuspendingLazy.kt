// Stand-in for the IDE platform's SuspendingLazy: a value computed once, in a given scope, on the first suspending getValue().
package com.intellij.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

interface SuspendingLazy<out T> {
  suspend fun getValue(): T

  fun isInitialized(): Boolean

  fun getInitialized(): T
}

private class SuspendingLazyImpl<T>(scope: CoroutineScope, context: CoroutineContext, initializer: suspend CoroutineScope.() -> T) : SuspendingLazy<T> {
  private val deferred: Deferred<T> = scope.async(context, CoroutineStart.LAZY, initializer)

  override suspend fun getValue(): T = deferred.await()

  override fun isInitialized(): Boolean = deferred.isCompleted

  @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
  override fun getInitialized(): T = deferred.getCompleted()
}

fun <T> CoroutineScope.suspendingLazy(context: CoroutineContext = EmptyCoroutineContext, initializer: suspend CoroutineScope.() -> T): SuspendingLazy<T> =
  SuspendingLazyImpl(this, context, initializer)

@JvmName("suspendingLazyIn")
fun <T> suspendingLazy(scope: CoroutineScope, context: CoroutineContext = EmptyCoroutineContext, initializer: suspend CoroutineScope.() -> T): SuspendingLazy<T> =
  SuspendingLazyImpl(scope, context, initializer)
