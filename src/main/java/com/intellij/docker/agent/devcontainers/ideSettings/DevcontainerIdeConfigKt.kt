/*
 * Holds the backend names on offer, plus a prefix for some of them.
 */
@file:JvmName("DevcontainerIdeConfigKt")

package com.intellij.docker.agent.devcontainers.ideSettings

val availableBackends: List<String> = listOf("IntelliJ", "CLion", "PhpStorm", "WebStorm", "GoLand", "RubyMine", "PyCharm", "RustRover", "Rider")

/**
 * Only three of the listed backends appear here, so a lookup for any other name returns null.
 */
internal val backendNameToPrefixMap: Map<String, String> = mapOf(
  "IntelliJ" to "idea",
  "RubyMine" to "Ruby",
  "PyCharm" to "Python",
)
