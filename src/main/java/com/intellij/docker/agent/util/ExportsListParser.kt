/*
 * Turns environment-export text, made of shell "export" or "SET" lines, into a
 * DockerConnectionInfo. Each line is matched and unquoted, and only DOCKER_TLS_VERIFY, DOCKER_HOST
 * and DOCKER_CERT_PATH are kept; other names are logged unless listed in ignore. The DOCKER_HOST
 * protocol and the TLS settings then choose the URL scheme.
 */
package com.intellij.docker.agent.util

import com.intellij.docker.agent.DockerConnectionInfo
import java.util.Scanner
import kotlin.text.get

object ExportsListParser {
  private const val PROTOCOL_QUALIFIER = "://"
  private const val UNIX_FILE_SOCKET_PROTOCOL = "unix"

  private val LOG = org.slf4j.LoggerFactory.getLogger(ExportsListParser::class.java)
  /**
   * Case-sensitive, so "set" is not matched; the key stops at the first '=', so the value may
   * itself contain '='.
   */
  private val EXPORT_ENV_PATTERN = Regex("^\\s*((export)|(SET))\\s+(?<groupKey>[^=]+)=(?<groupValue>.*)\$")
  @JvmName("parseShellStyleExportsList")
  fun parseShellStyleExportsList(
    string: String,
    ignore: Set<String> = emptySet(),
  ): DockerConnectionInfo {
    Scanner(string).use { scanner ->
      var tls: Boolean? = null
      var dockerHost: String? = null
      var dockerCertPath: String? = null
      while (scanner.hasNextLine()) {
        val line = scanner.nextLine().trim()

        val (name, value) = parseExport(line) ?: continue

        // A repeated name overwrites the earlier value.
        when (name) {
          "DOCKER_TLS_VERIFY" -> tls = (if ("1" == value) true else false)
          "DOCKER_HOST" -> dockerHost = value
          "DOCKER_CERT_PATH" -> dockerCertPath = value
          else -> {
            if (!ignore.contains(name)){
              LOG.debug("export for docker CLI returned unknown environment variable: $name=$value")
            }
          }
        }
      }

      // Throws IllegalStateException when no DOCKER_HOST line was found.
      checkNotNull(dockerHost){"DOCKER_HOST is not specified"}
      val (protocol, host) = splitToProtocolAndHost(dockerHost)


      val urlProtocol = when {
        UNIX_FILE_SOCKET_PROTOCOL == protocol -> {
          dockerCertPath = null
          UNIX_FILE_SOCKET_PROTOCOL
        }

        tls != null -> if (tls) "https" else "http"

        dockerCertPath == null -> {
          LOG.info("Both DOCKER_TLS_VERIFY and DOCKER_CERT_PATH are not specified, TLS verification disabled")
          "http"
        }

        else -> {
          LOG.info("DOCKER_TLS_VERIFY is not specified, TLS verification enabled")
          "https"
        }
      }
      val url = "${urlProtocol}${PROTOCOL_QUALIFIER}${host}"
      return DockerConnectionInfo(url, dockerCertPath)
    }
  }

  private fun parseExport(line: String): Pair<String, String>? {
    val result = EXPORT_ENV_PATTERN.matchEntire(line) ?: return null
    val groups = result.groups
    // Both named groups must be present, otherwise the line is skipped.
    val (key, value) = groups["groupKey"]?.let { it to (groups["groupValue"] ?: return null) } ?: return null
    return key.value to value.value.unquote()
  }

  private fun splitToProtocolAndHost(host: String): Pair<String?, String> {
    // The "" default makes a host without "://" yield an empty protocol, so "h:2376" is kept whole
    // with a null protocol.
    val protocol = host.substringBefore(PROTOCOL_QUALIFIER, "")
    if (protocol.isEmpty()) {
      LOG.info("DOCKER_HOST is expected to contain protocol prefix but has nothing: $host")
      return null to host
    }
    return protocol to host.substringAfter(PROTOCOL_QUALIFIER, host)
  }
}
