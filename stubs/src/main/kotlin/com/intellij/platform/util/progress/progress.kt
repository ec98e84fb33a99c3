// Stand-in for the IDE platform's progress-step helpers: each runs its block with a reporter that drops what it is told.
package com.intellij.platform.util.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

private object NoopRawProgressReporter : RawProgressReporter

/** A raw progress step that the caller closes when done. */
class RawProgressReporterHandle internal constructor(val reporter: RawProgressReporter) : AutoCloseable {
  override fun close() {}
}

suspend fun <T> reportRawProgress(action: suspend (reporter: RawProgressReporter) -> T): T = action(NoopRawProgressReporter)

suspend fun <T> withRawProgressReporter(action: suspend CoroutineScope.() -> T): T = coroutineScope(action)

suspend fun internalCurrentStepAsRaw(): RawProgressReporterHandle = RawProgressReporterHandle(NoopRawProgressReporter)
