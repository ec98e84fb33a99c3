/*
 * Bridges ApiTask to callers that need a CompletableFuture. The computation runs in a coroutine
 * started by future, and whatever getOrThrow returns or throws completes the future.
 */
@file:JvmName("ApiTaskKt")

package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.future
import java.util.concurrent.CompletableFuture

/**
 * Runs in the agent's coroutine scope, so it shares that scope's lifetime.
 */
fun <T> DockerAgentContext.promiseApiTask(computation: ApiTask.Computation<T>): CompletableFuture<T> =
  agent.scope.promiseApiTask(computation)

fun <T> CoroutineScope.promiseApiTask(computation: ApiTask.Computation<T>): CompletableFuture<T> = future {
  ApiTask(computation).perform()
             .getOrThrow()
}
