/*
 * Turns the model's users and env maps into ordered, quoted Dockerfile ENV lines.
 */
@file:JvmName("DevcontainerFeatureBuilderKt")

package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel

private val valueCharEscRegex = """([\\"])""".toRegex()

internal fun getUserEnv(model: DevcontainerJsonModel): Map<String, String>? {
  return LinkedHashMap<String, String>().apply {
    model.containerUser?.let { put("_CONTAINER_USER", it) }
    // _REMOTE_USER falls back to containerUser; if both are null, the map stays empty and null is
    // returned.
    put("_REMOTE_USER", model.remoteUser ?: model.containerUser ?: return@apply)
  }.ifEmpty { null }
}

internal fun Map<String, String>.asDockerfileEnvs(): String =
  map { (key, value) -> "ENV $key=${wrapEnvValue(value)}" }.joinToString(separator = "\n")

/**
 * Escapes backslashes and double quotes, then wraps the value in double quotes: a"b becomes
 * "a\"b".
 */
private fun wrapEnvValue(value: String): String =
  "\"${value.replace(valueCharEscRegex, "\\\\$1")}\""
