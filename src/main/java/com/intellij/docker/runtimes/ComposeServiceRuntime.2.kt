package com.intellij.docker.runtimes

import com.intellij.docker.DockerContainerStatus

val ComposeServiceRuntime.isContainsContainers: Boolean
  get() = containers.isNotEmpty()

/**
 * With no containers this is true, since all() holds on an empty list.
 */
val ComposeServiceRuntime.isAllContainerRunning: Boolean
  get() = containers.all { it.isRunning }

val ComposeServiceRuntime.isAnyContainerRunning: Boolean
  get() = containers.any { it.isRunning }

/**
 * This checks exposed ports, not running state.
 */
fun ComposeServiceRuntime.isAnyContainerRunningWithPort(port: Int): Boolean {
  return containers.any { it.hasExposedPort(port) }
}

val ComposeServiceRuntime.isAnyContainerNotRunning: Boolean
  get() = containers.any { !it.isRunning }

val ComposeServiceRuntime.isAnyContainerUnhealthy: Boolean
  get() = containers.any { it.status is DockerContainerStatus.Up.Unhealthy }

val ComposeServiceRuntime.isAnyContainerHealthy: Boolean
  get() = containers.any { it.status is DockerContainerStatus.Up.Healthy }
