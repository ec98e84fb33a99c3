package com.intellij.docker.agent.impl

import java.time.ZonedDateTime

// Access-ordered map that keeps only the 10 most recently used container ids
class DockerAgentContainerImplCompanionOurContainerLastMessageTimestampMapClosure internal constructor() : LinkedHashMap<String, ZonedDateTime?>(
    10, 0.75f, true) {
  /**
   * Runs after each put; returning true drops the least recently accessed entry, so an 11th id
   * evicts one.
   */
  override fun removeEldestEntry(eldest: Map.Entry<String, ZonedDateTime?>): Boolean {
    return size > 10
  }
}
