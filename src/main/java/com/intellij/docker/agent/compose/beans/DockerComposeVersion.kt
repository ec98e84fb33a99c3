package com.intellij.docker.agent.compose.beans

/**
 * Distinguishes a file with no version key, an explicit version string, and the newer layout
 * without a version.
 */
sealed class DockerComposeVersion {

  /** docker-compose V1 does not have a version in the configuration file */
  object V1 : DockerComposeVersion()

  /** Some explicit version V2 formatted as string, e.g. "2.1" or "3" */
  data class Explicit(val version: String) : DockerComposeVersion()

  /** Docker-compose V2 without an explicit version, e.g. services vs the deprecated version/services combination */
  object Implicit : DockerComposeVersion()
}
