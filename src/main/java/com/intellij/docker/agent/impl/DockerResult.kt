/*
 * Holds either a value or the Throwable that prevented it, so callers can test, unwrap, observe or
 * transform the outcome; each transformation leaves the other case untouched.
 */
package com.intellij.docker.agent.impl

import java.util.function.Consumer

sealed class DockerResult<T> {
  data class Success<T>(val value: T) : DockerResult<T>()
  data class Failure<T>(val reason: Throwable) : DockerResult<T>()

  val isSuccess: Boolean
    get() = this is Success

  val isFailure: Boolean
    get() = this is Failure

  fun getOrNull(): T? = when (this) {
    is Success -> value
    is Failure -> null
  }

  fun getOrThrow(): T = when (this) {
    is Success -> value
    is Failure -> throw reason
  }

  /**
   * Runs the consumer only on success and returns this, so onSuccess and onFailure calls can be
   * chained.
   */
  fun onSuccess(block: Consumer<T>): DockerResult<T> {
    if (this is Success) block.accept(value)
    return this
  }

  fun onFailure(block: Consumer<Throwable>): DockerResult<T> {
    if (this is Failure) block.accept(reason)
    return this
  }

  fun <U> mapError(f: (Throwable) -> Throwable): DockerResult<T> = when (this) {
    is Success -> Success(this.value)
    is Failure -> Failure(f(this.reason))
  }

  /**
   * A Failure keeps its reason but is rebuilt so it carries the new type parameter.
   */
  fun <R> map(f: (T) -> R): DockerResult<R> = when (this) {
    is Success -> Success(f(this.value))
    is Failure -> Failure(this.reason)
  }
}
