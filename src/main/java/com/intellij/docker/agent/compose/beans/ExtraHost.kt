/*
 * Holds one extra_hosts entry as a hostname and an IP. It reads the "name:ip" and "name=ip" forms
 * and always writes the colon form.
 */
package com.intellij.docker.agent.compose.beans

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue
import kotlin.jvm.JvmStatic

data class ExtraHost(
  val hostname: String,
  val ip: String,
) {

  @JsonValue fun jsonValue(): String = "${hostname}${EXTRA_HOST_COMPATIBLE_SEPARATOR}${ip}"

  companion object {

    private const val EXTRA_HOST_COMPATIBLE_SEPARATOR = ':'
    private const val EXTRA_HOST_ALTERNATIVE_SEPARATOR = '='
    private val EXTRA_HOST_VALUE_SEPARATOR_CHARS = charArrayOf(EXTRA_HOST_COMPATIBLE_SEPARATOR, EXTRA_HOST_ALTERNATIVE_SEPARATOR)

    @JsonCreator @JvmStatic
    fun fromShortSyntax(value: String): ExtraHost {
      // Splits at the first separator, so "myhost:::1" gives hostname "myhost" and ip "::1".
      val separatorCharIndex: Int = value.indexOfAny(EXTRA_HOST_VALUE_SEPARATOR_CHARS)
      // An entry with neither ':' nor '=' has no IP part and is rejected.
      if (separatorCharIndex < 0) throw IllegalArgumentException(value + " cannot be parsed as an `extra_hosts` item")

      return ExtraHost(value.substring(0, separatorCharIndex), value.substring(separatorCharIndex + 1))
    }
  }
}
