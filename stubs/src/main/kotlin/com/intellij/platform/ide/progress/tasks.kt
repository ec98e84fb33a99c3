// Stand-in for the IDE platform's progress tasks: background progress runs its block in the caller's coroutine; modal progress blocks the calling thread with runBlocking.
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking

suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellable: Boolean = true, action: suspend CoroutineScope.() -> T): T =
  coroutineScope(action)

suspend fun <T> withModalProgress(project: Project, title: String, action: suspend CoroutineScope.() -> T): T =
  coroutineScope(action)

suspend fun <T> withModalProgress(owner: ModalTaskOwner, title: String, action: suspend CoroutineScope.() -> T): T =
  coroutineScope(action)

fun <T> runWithModalProgressBlocking(owner: ModalTaskOwner, title: String, action: suspend CoroutineScope.() -> T): T =
  runBlocking(block = action)

fun <T> runWithModalProgressBlocking(project: Project, title: String, action: suspend CoroutineScope.() -> T): T =
  runBlocking(block = action)
