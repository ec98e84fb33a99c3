/*
 * Pairs a read-only map of string lists with a mutable, nullable last-service slot.
 */
package com.intellij.docker.agent.cli.model

internal data class Acc(
  val map: Map<String, List<String>>,
  var lastService: String? = null,
)
