/*
 * Returns a copy with the given labels merged in; on duplicate keys the later pair wins.
 */
@file:JvmName("DevcontainerBuildConfigKt")

package com.intellij.docker.agent.devcontainers

fun DevcontainerBuildConfig.appendLabels(vararg labels: Pair<String, String>): DevcontainerBuildConfig {
  return copy(labels = this.labels + mapOf(*labels))
}
