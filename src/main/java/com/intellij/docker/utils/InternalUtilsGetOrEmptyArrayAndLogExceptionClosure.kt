/*
 * Consumer that logs each received Throwable through the given logger, at error level when asError
 * is true and as a warning otherwise.
 */
package com.intellij.docker.utils

import com.intellij.openapi.diagnostic.Logger

import java.util.function.Consumer

class InternalUtilsGetOrEmptyArrayAndLogExceptionClosure<T>(
  private val asError: Boolean,
  private val logger: Logger,
) : Consumer<Throwable> {

  override fun accept(t: Throwable) {
    when (asError) {
      true -> logger.error(t)
      else -> logger.warn(t)
    }
  }
}
