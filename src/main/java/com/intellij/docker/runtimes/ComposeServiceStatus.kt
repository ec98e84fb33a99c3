package com.intellij.docker.runtimes

import com.intellij.docker.i18n.DockerBundle

/**
 * The state of a compose service (or, summed up, of a compose project).
 */
enum class ComposeServiceStatus(private val key: String) {
  UP("ComposeServiceStatus.up"),
  HEALTHY("ComposeServiceStatus.healthy"),
  UNHEALTHY("ComposeServiceStatus.unhealthy"),
  STOPPED("ComposeServiceStatus.stopped"),
  ERROR("ComposeServiceStatus.error"),
  WITHOUT_CONTAINERS("ComposeServiceStatus.without.containers");

  val presentableText: String
    get() = DockerBundle.message(key)
}
