@file:JvmName("CoroutineUtilsKt")

package com.intellij.docker.agent.util

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transform

// Like runCatching, but lets cancellation propagate instead of wrapping it into a failure.
suspend fun <T> safeCatching(body: suspend CoroutineScope.() -> T): Result<T> =
  try {
    // coroutineScope waits for every child launched by body, so a failing child surfaces here as
    // the failure.
    Result.success(coroutineScope { body() })
  }
  catch (c: CancellationException) {
    // Rethrown so a cancelled caller stops instead of seeing a failed Result.
    throw c
  }
  catch (x: Throwable) {
    Result.failure(x)
  }

/**
 * A success is returned unchanged; only a failure runs transform, and transform's own exceptions
 * become a new failure.
 */
suspend fun <R, T : R> Result<T>.recoverSafeCatching(transform: suspend (exception: Throwable) -> R): Result<R> =
  when (val exception = exceptionOrNull()) {
    null -> this
    else -> safeCatching { transform(exception) }
  }

/** Passes on the successful values; each failure goes to [onFailure] instead. */
fun <T> Flow<Result<T>>.unwrapResults(onFailure: suspend (Throwable) -> Unit): Flow<T> = transform { result ->
  result.fold({ emit(it) }, { onFailure(it) })
}

/** Collects each element of every emitted list in turn. */
suspend fun <T> Flow<List<T>>.flatCollect(action: suspend (T) -> Unit) = collect { list -> list.forEach { action(it) } }
