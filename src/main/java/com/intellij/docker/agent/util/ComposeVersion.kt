package com.intellij.docker.agent.util

/**
 * Common type for Docker Compose and Podman Compose versions.
 */
sealed interface ComposeVersion {
  val version: Version
}
