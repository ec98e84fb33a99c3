package com.intellij.docker.agent.util

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import java.io.File
import java.net.URI
import java.nio.file.Path
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import org.slf4j.Logger
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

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

/**
 * Empty arrays, collections and maps become null, like blank strings.
 */
fun <T> Array<T>?.nullize(): Array<T>? = this?.takeIf { it.isNotEmpty() }

fun <C : Collection<*>> C?.nullize(): C? = this?.takeIf { it.isNotEmpty() }

fun <M : Map<*, *>> M?.nullize(): M? = this?.takeIf { it.isNotEmpty() }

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

/**
 * Drops the enclosing quotes of a quoted string (see [isQuoted]); any other string is returned unchanged.
 */
fun String.unquote(): String = if (isQuoted()) substring(1, length - 1) else this

/**
 * Puts [prefix] in front of this string, e.g. "a".withStringBefore("/") gives "/a".
 */
fun String.withStringBefore(prefix: String): String = prefix + this

/**
 * Logs the exception at warn level with its message; usable as `onFailure(logger::warn)`.
 */
fun Logger.warn(exception: Throwable) = warn(exception.message ?: "Exception of ${exception::class}", exception)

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
internal fun String.toSystemDependentName(): String {
  // Both separator kinds are mapped, so mixed paths like "a/b\\c" come out uniform.
  return replace('/', File.separatorChar).replace('\\', File.separatorChar)
}

/** Converts a path OS dependent notation to / */
internal fun String.toSystemIndependentName(): String {
  return replace('\\', '/')
}

/** The path with / as separator on every OS */
fun Path.getSystemIndependentPathString(): String = toString().toSystemIndependentName()

fun Iterable<String>.filterBlank(): List<String> = filter { it.isNotBlank() }

/** True when [collection] holds [element] and nothing else (repeats of it included). */
fun <T> containsOnly(collection: Collection<T>, element: T): Boolean = collection.isNotEmpty() && collection.all { it == element }

/**
 * A property that may be set once; reading it before that gives null, a second set fails.
 */
fun <T> initOnceOrNull(): ReadWriteProperty<Any?, T?> = initOnceOrDefault { null }

/**
 * A property that may be set once; reading it before that gives [default]'s value, a second set fails.
 */
fun <T> initOnceOrDefault(default: () -> T): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
  private var initialized = false
  private var value: T? = null

  @Suppress("UNCHECKED_CAST")
  override fun getValue(thisRef: Any?, property: KProperty<*>): T = if (initialized) value as T else default()

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    check(!initialized) { "${property.name} is already initialized" }
    initialized = true
    this.value = value
  }
}
