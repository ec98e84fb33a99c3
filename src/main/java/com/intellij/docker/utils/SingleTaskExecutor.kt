/*
 * Keeps only the latest task: each exec call cancels every child of a private scope, then launches
 * func and passes its Result to callback.
 */
package com.intellij.docker.utils

import com.intellij.docker.agent.util.safeCatching
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class SingleTaskExecutor(mainScope: CoroutineScope) {
  /**
   * A supervisor scope means a failed task does not cancel the scope or later tasks.
   */
  private val myScope: CoroutineScope = mainScope.childScope(supervisor = true)

  @Synchronized
  fun <T> exec(func: suspend CoroutineScope.() -> T, callback: (Result<T>) -> Unit) {
    // cancel pending tasks
    myScope.coroutineContext.cancelChildren()
    myScope.launch { callback(safeCatching(func)) }
  }
}
