// Stand-in for the IDE platform's coroutine helpers of the application: Dispatchers.EDT (the Swing event thread), modality context elements, read/write actions that run their block.
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import javax.swing.SwingUtilities
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

private object SwingEdtDispatcher : CoroutineDispatcher() {
  override fun isDispatchNeeded(context: CoroutineContext): Boolean = !SwingUtilities.isEventDispatchThread()

  override fun dispatch(context: CoroutineContext, block: Runnable) = SwingUtilities.invokeLater(block)

  override fun toString(): String = "Dispatchers.EDT"
}

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher
  get() = SwingEdtDispatcher

@Suppress("UnusedReceiverParameter")
fun ModalityState.asContextElement(): CoroutineContext = EmptyCoroutineContext

suspend fun <T> readAction(action: () -> T): T = action()

suspend fun <T> writeAction(action: () -> T): T = action()

fun <T> runReadAction(runnable: () -> T): T = runnable()

fun <T> runWriteAction(runnable: () -> T): T = runnable()

fun <T> writeIntentReadAction(action: () -> T): T = action()

fun runInEdt(modalityState: ModalityState? = null, runnable: () -> Unit) {
  if (SwingUtilities.isEventDispatchThread()) runnable() else SwingUtilities.invokeLater(runnable)
}

/** The scope of [readAndWriteAction]: return [value] to finish with a read result, or [writeAction] to run a write step. */
interface ReadAndWriteScope {
  fun <T> value(value: T): ReadResult<T>

  fun <T> writeAction(action: () -> T): ReadResult<T>
}

class ReadResult<T> internal constructor(internal val compute: () -> T)

suspend fun <T> readAndWriteAction(action: ReadAndWriteScope.() -> ReadResult<T>): T {
  val scope = object : ReadAndWriteScope {
    override fun <T> value(value: T): ReadResult<T> = ReadResult { value }

    override fun <T> writeAction(action: () -> T): ReadResult<T> = ReadResult(action)
  }
  return scope.action().compute()
}
