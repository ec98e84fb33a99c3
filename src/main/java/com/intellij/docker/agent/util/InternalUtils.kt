package com.intellij.docker.agent.util

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import java.io.File
import java.net.URI
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

/**
 * Polls every 250 ms until some container matches the filter and returns the first match. It never
 * times out, and a failed listing is thrown out of the loop.
 */
suspend fun DockerAgent.waitForContainer(
  filter: (DockerAgentContainer) -> Boolean,
) = flow {
  while (true) {
    val containers = obtainContainers().getOrThrow()
    val devcontainer = containers.firstOrNull(filter)
    if (devcontainer != null) emit(devcontainer)
    else delay(250)
  }
}.first()

/**
 * Blank strings and null both become null, so "  " is treated as absent.
 */
fun String?.nullize() = takeIf { !it.isNullOrBlank() }

fun DockerAgentContainer.createExecCmd(
  withStdIn: Boolean,
  user: String? = null,
  command: Array<String>,
  workingDir: String? = null,
  environment: List<String> = emptyList(),
): String {
  agent.dockerClient.execCreateCmd(this.containerId).use {
    it.withAttachStdout(true)
      .withAttachStderr(true)
      .withAttachStdin(withStdIn)
      .withTty(withStdIn)
      .withCmd(*command)
    if (user != null) it.withUser(user)
    if (workingDir != null) it.withWorkingDir(workingDir)
    // Env entries are not added when the list is empty, so an empty list and the default behave
    // the same.
    if (!environment.isEmpty()) it.withEnv(environment);

    val createCmdResponse = it.exec()
    return createCmdResponse.id
  }
}

/**
 * A single character never counts, so "'" alone is not quoted. "'a'" and "\"a\"" are quoted, but
 * "'a\"" is not.
 */
fun String.isQuoted() = length > 1 && (get(0) == '\'' || get(0) == '"') && get(0) == get(length - 1)

fun URI.addQueryParameter(name: String, value: String): URI {
  // If there is no query yet, only the new pair is used. Name and value are appended without
  // encoding.
  val newQuery = listOfNotNull(query, "$name=$value").joinToString(separator = "&")

  return URI(scheme, userInfo, host, port, path, newQuery, fragment)
}

/**
 * Seven is the length of "sha256:", so "sha256:abc" becomes "abc".
 */
fun String.trimShaPrefix(): String = if (startsWith("sha256:")) substring(7) else this

/**
 * Normalizes image ID. If the given [String] does not start with `sha256:`, the prefix
 * is added.
 */
fun String.normalizeImageId(): String = if (!startsWith("sha256:")) "sha256:$this" else this

/** Converts a path containing / or \ to OS dependent notation */
internal fun toSystemDependentName(path: String): String {
  // Both separator kinds are mapped, so mixed paths like "a/b\\c" come out uniform.
  return path.replace('/', File.separatorChar).replace('\\', File.separatorChar)
}

/** Converts a path OS dependent notation to / */
internal fun toSystemIndependentName(path: String): String {
  return path.replace('\\', '/')
}
