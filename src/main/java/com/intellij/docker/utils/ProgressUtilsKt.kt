/*
 * Converts a canceled progress indicator into a coroutine CancellationException, keeping the
 * ProcessCanceledException as its cause.
 */
@file:JvmName("ProgressUtilsKt")

package com.intellij.docker.utils

import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import kotlinx.coroutines.CancellationException

internal fun ProgressIndicator.throwCancellationExceptionIfCanceled() {
  try {
    checkCanceled()
  }
  catch (pce: ProcessCanceledException) {
    throw CancellationException(null, pce)
  }
}
