/*
 * Maps path-based parsing onto reader-based parsing. Each path overload opens the file, reads it
 * as buffered UTF-8 text, passes the reader to the matching Reader overload that an implementer
 * supplies, and closes it afterward.
 */
package com.intellij.docker.agent.compose.parser

import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.DockerComposeVersion
import java.io.FileInputStream
import java.io.IOException
import java.io.Reader
import java.nio.charset.StandardCharsets

interface DockerComposeConfigurationStreamParser : DockerComposeConfigurationSimpleParser {
  @Throws(IOException::class)
  fun parseBean(reader: Reader): DockerComposeConfiguration

  @Throws(IOException::class)
  fun parseVersion(reader: Reader): DockerComposeVersion

  @Throws(IOException::class)
  override fun parseBean(path: String): DockerComposeConfiguration {
    return createReader(path) { reader -> parseBean(reader) }
  }

  @Throws(IOException::class)
  override fun parseVersion(path: String): DockerComposeVersion {
    return createReader(path) { reader -> parseVersion(reader) }
  }

  @Throws(IOException::class)
  private fun <T> createReader(path: String, function: (Reader) -> T): T {
    // If the file cannot be opened, FileInputStream throws FileNotFoundException, which is an
    // IOException, before any reader is created.
    val file = FileInputStream(path)
    // use closes the reader and the stream under it, whether function returns or throws, and it
    // passes function's result through unchanged.
    return file.bufferedReader(StandardCharsets.UTF_8).use(function)
  }

}
