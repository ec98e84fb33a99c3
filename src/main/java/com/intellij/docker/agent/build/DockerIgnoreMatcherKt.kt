/*
 * Helpers for DockerIgnoreMatcher: which characters the regex builder escapes, how a MatchResult
 * reads as a boolean, and the slash-tolerant comparison used by the literal matchers.
 */
@file:JvmName("DockerIgnoreMatcherKt")

package com.intellij.docker.agent.build

import com.intellij.docker.agent.build.DockerIgnoreMatcher.MatchResult.*

private const val PATTERN_CHARS_TO_ESCAPE = """\.[]{}()*+-?^${'$'}|"""
internal fun Char.isShouldBeEscaped() = PATTERN_CHARS_TO_ESCAPE.contains(this)

/**
 * Only MATCHED counts, so a nested Exclusion reports a hit only for its delegate's plain match.
 */
val DockerIgnoreMatcher.MatchResult.isMatched
  get() = when (this) {
    MATCHED         -> true
    NOT_MATCHED,
    EXCLUDED        -> false
  }

internal fun testMatchingBy(path: String, pattern: String,
                            func: (String, String) -> Boolean): Boolean {
  //if we have just an exact match spare some computations
  if (path == pattern) return true
  // Strips at most one slash from each end.
  fun String.normalize() = this.removeSuffix("/").removePrefix("/")
  val pt = pattern.normalize()
  val p = path.normalize()

  return func(p, pt)
}

internal fun escapeChar(char: Char) = """\$char"""
