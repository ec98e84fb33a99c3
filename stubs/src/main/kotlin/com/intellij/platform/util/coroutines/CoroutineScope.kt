// Stand-in for the IDE platform's coroutine helper childScope (platform-util-coroutines).
package com.intellij.platform.util.coroutines

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A scope whose job is a child of this scope's job: cancelling this scope cancels it, and it can be
 * cancelled on its own. With [supervisor] a failing child coroutine does not cancel the others.
 */
fun CoroutineScope.childScope(name: String? = null, supervisor: Boolean = true): CoroutineScope {
  val parent = coroutineContext[Job]
  val job = if (supervisor) SupervisorJob(parent) else Job(parent)
  return CoroutineScope(coroutineContext + job + (name?.let(::CoroutineName) ?: EmptyCoroutineContext))
}
