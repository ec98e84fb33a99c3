package com.intellij.docker.before

import com.intellij.docker.DockerContainerStatus
import com.intellij.docker.runtimes.ComposeServiceRuntime

/**
 * `true` if any container is being checked for healthiness (health check is in progress).
 */
internal fun ComposeServiceRuntime.isAnyContainerCheckingHealthy() =
  containers.any { it.status is DockerContainerStatus.Up.CheckHealthy }
