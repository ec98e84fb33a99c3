/*
 * Sealed result holding a path, tagged by subtype as either Found or Fallback.
 */
package com.intellij.docker.utils

internal sealed interface FindExeResult {
  val path: String

  class Found(override val path: String) : FindExeResult
  class Fallback(override val path: String) : FindExeResult
}
