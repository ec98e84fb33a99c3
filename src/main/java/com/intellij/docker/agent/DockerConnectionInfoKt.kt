package com.intellij.docker.agent

import com.intellij.docker.agent.DockerEnvs.DOCKER_CERT_PATH_ENV_VAR
import com.intellij.docker.agent.DockerEnvs.DOCKER_HOST_ENV_VAR
import com.intellij.docker.agent.DockerEnvs.DOCKER_TLS_VERIFY_ENV_VAR
import com.intellij.docker.agent.util.ParametersListParser
import com.intellij.docker.agent.util.Platform
import com.intellij.docker.agent.util.fixApiUrlSchema
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.toSystemIndependentName
import com.intellij.docker.agent.util.unquote
import org.jetbrains.annotations.VisibleForTesting
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset

private val logger: Logger by lazy { LoggerFactory.getLogger(DockerConnectionInfo::class.java) }

private const val DOCKER_OPTS_FILE_PATH = "/etc/default/docker"
private const val DOCKER_OPTS_INIT_VAR_PREFIX = "DOCKER_OPTS="

private const val TLS_CERT_OPTION = "--tlscert"
private const val HOST_OPTION_LONG = "--host"
private const val HOST_OPTION = "-H"

/**
 * Collects `DOCKER_*` environment variables.
 */
fun DockerConnectionInfo.createEnvVars(): Map<String, String> =
  buildMap {
    apiUrl.nullize()?.let { put(DOCKER_HOST_ENV_VAR, it.fixApiUrlSchema()) }
    // Any certificate path also switches TLS verification on with the value "1"; without a path,
    // neither variable is written.
    certificatesPath.nullize()?.let {
      put(DOCKER_TLS_VERIFY_ENV_VAR, "1")
      put(DOCKER_CERT_PATH_ENV_VAR, it)
    }
  }

fun loadDockerConnectionDefaults(): DockerConnectionInfo? =
  fromEnvVars() ?: fromDockerOptsFile()

private fun fromEnvVars(): DockerConnectionInfo? {
  // With no `DOCKER_HOST`, the environment gives no connection and the caller falls back to the
  // defaults file.
  val apiUrl = System.getenv(DOCKER_HOST_ENV_VAR) ?: return null
  val certificatesPath: String? = when {
    // The certificate path is read only when `DOCKER_TLS_VERIFY` is set, whatever its value.
    System.getenv(DOCKER_TLS_VERIFY_ENV_VAR) != null -> System.getenv(DOCKER_CERT_PATH_ENV_VAR)
    else -> null
  }
  return DockerConnectionInfo(apiUrl.replaceAnyHost(), certificatesPath.nullize()?.replaceLinuxHome())
}

private fun String.replaceAnyHost(): String = replace("0.0.0.0", "127.0.0.1")
/**
 * On Unix, "~/certs" with home "/home/u" becomes "/home/u/certs"; on other platforms the path is
 * returned unchanged.
 */
private fun String.replaceLinuxHome(): String =
  if (Platform.isUnix() && this.startsWith("~")) System.getProperty("user.home") + this.substringAfter("~")
  else this

@Suppress("SpellCheckingInspection")
private fun loadLines() = InputStreamReader(FileInputStream(DOCKER_OPTS_FILE_PATH), Charset.defaultCharset()).use { it.readLines() }

private fun fromDockerOptsFile(): DockerConnectionInfo? {
  if (!Platform.isLinux()) return null
  try {
    // Lines whose options give no host yield null and are skipped, so the first line that names a
    // host wins.
    return loadLines()
             .filter { it.startsWith(DOCKER_OPTS_INIT_VAR_PREFIX) }
             .firstNotNullOfOrNull { it.substringAfter(DOCKER_OPTS_INIT_VAR_PREFIX).unquote().parseInitVar() }
  }
  catch (e: IOException) {
    logger.debug(e.message, e);
    return null
  }
}

@VisibleForTesting
fun String.parseInitVar(): DockerConnectionInfo?
{
  // Each matching option overwrites these, so the last occurrence in the line wins.
  var host: String? = null
  var certsFolder: String? = null

  iterateOptionKeyValues(
    this,
    // tls options are passed as options with a value, not as a flag. Ignore possible boolean flags (--tlsverify etc.)
    setOf(HOST_OPTION, HOST_OPTION_LONG, TLS_CERT_OPTION)
  ) { key, value ->
    when (key) {
      HOST_OPTION -> host = value
      HOST_OPTION_LONG -> host = value
      TLS_CERT_OPTION -> {
        // The folder is everything before the last slash, e.g. "/etc/docker/cert.pem" gives
        // "/etc/docker"; a bare file name gives "" and is ignored.
        val mayBeFolder = value.toSystemIndependentName().substringBeforeLast('/', "")
        if (mayBeFolder.isNotEmpty())
          certsFolder = mayBeFolder
      }
    }
  }

  // Without a host option the result is null, even when a certificate folder was found.
  return host?.let { DockerConnectionInfo(it.replaceAnyHost(), certsFolder?.replaceLinuxHome()) }
}

/*
 * Iterates key/value pairs according to the keySet given.
 * The handler argument gets called with matching key/values.
 */
private fun iterateOptionKeyValues(
  optsLine: String,
  keySet: Set<String>,
  handler: (key: String, value: String) -> Unit)
{
  val items = ParametersListParser.parse(optsLine)

  // Holds a key that stood alone as an item, so the next item is taken as its value.
  var prevKey: String? = null

  fun flushAndCheckIfSupported(item: String) {
    when {
      prevKey == null -> {
        val key = item.substringBefore('=', "").nullize()

        when {
          key != null -> {
            when {
              // <key>=<value>
              key in keySet -> handler(key, item.substringAfter('=', item))
              else -> {}
            }
          }
          // An item without '=' that is not in the key set, such as "--tlsverify", is dropped.
          item in keySet -> prevKey = item
        }
      }
      else -> {
        // The next item is passed on as the value whatever it looks like; a key at the end of the
        // line with no item after it is never reported.
        handler(prevKey!!, item)
        prevKey = null
      }
    }
  }

  for (item in items)
    flushAndCheckIfSupported(item)
}
