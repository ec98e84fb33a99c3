// Stand-in for the IDE platform's promise helpers: resolvedPromise gives an already resolved Promise.
package org.jetbrains.concurrency

fun <T> resolvedPromise(result: T): Promise<T> = Promise.resolve(result)

fun resolvedPromise(): Promise<Any?> = Promise.resolve(null)
