// Stand-in for the IDE platform's suspending waits: Future.await() and Process.awaitExit().
package com.intellij.util.io

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.future.await
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

suspend fun <T> Future<T>.await(): T {
  if (this is CompletableFuture<T>) {
    return (this as CompletionStage<T>).await()
  }
  return runInterruptible(Dispatchers.IO) {
    try {
      get()
    }
    catch (e: ExecutionException) {
      throw e.cause ?: e
    }
  }
}

suspend fun Process.awaitExit(): Int = runInterruptible(Dispatchers.IO) { waitFor() }
