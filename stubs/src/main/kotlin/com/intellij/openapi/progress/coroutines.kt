// Stand-in for the IDE platform's blocking-coroutine bridges: each runs its block with runBlocking (cancelled when the given indicator is).
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.EmptyCoroutineContext

fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking(EmptyCoroutineContext, action)

fun <T> runBlockingMaybeCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking(EmptyCoroutineContext, action)

fun <T> indicatorRunBlockingCancellable(indicator: ProgressIndicator, action: suspend CoroutineScope.() -> T): T =
  runBlocking {
    val watcher = launch {
      while (!indicator.isCanceled) delay(100)
      this@runBlocking.coroutineContext[kotlinx.coroutines.Job]?.cancel()
    }
    try {
      action()
    }
    finally {
      watcher.cancel()
    }
  }

suspend fun <T> blockingContext(action: () -> T): T = action()
