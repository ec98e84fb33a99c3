/*
 * Builds Authorization header values for the bearer and basic schemes, and gives a web address
 * with no protocol an HTTPS default.
 */
package com.intellij.docker.agent.util

import java.util.Base64
import kotlin.text.Charsets

// ---------------------------------------------------------
// Auth handling
// ---------------------------------------------------------

const val AUTH_HEADER_NAME = "Authorization"

fun WebAddress.withHttpsProtocolIfWithoutProtocol(): WebAddress =
  if (protocol == null) {
    this.withHttpsProtocol()
  } else {
    this
  }

fun bearerAuth(token: String) = "Bearer $token"

fun basicAuth(username: String, password: String): String {
  // Username and password are joined by a colon, then Base64-encoded from UTF-8 bytes, so "a" and
  // "b" give "Basic YTpi".
  val createdString = "$username:$password"
  val encodedString = Base64.getEncoder().encodeToString(createdString.toByteArray(Charsets.UTF_8))
  return "Basic $encodedString"
}
