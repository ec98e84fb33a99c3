package com.intellij.docker.agent.devcontainers

import java.nio.file.Path
import kotlin.io.path.name

/**
 * Matches only the bare file name, so a path like "a/devcontainer.json" qualifies while
 * "devcontainer.jsonc" does not.
 */
val Path.hasDevcontainerFileName: Boolean
  get() = listOf("devcontainer.json", ".devcontainer.json").any { it == name }
