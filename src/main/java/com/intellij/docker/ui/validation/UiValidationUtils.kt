package com.intellij.docker.ui.validation

import com.google.common.net.InetAddresses
import com.intellij.openapi.util.text.StringUtilRt
import java.net.InetAddress

/**
 * Parses literals only, with no DNS lookup; any parse failure becomes null.
 */
private fun String.toIP(): InetAddress? = Result.runCatching { InetAddresses.forString(this@toIP) }.getOrNull()

private val InetAddress.isIPv4: Boolean
  get() = address.size == 4

private val InetAddress.isIPv6: Boolean
  get() = address.size == 16

/**
 * Checks whether the string is an IP address, otherwise returns `false`
 */
fun String.isIP() = toIP() != null

/**
 * Checks whether the string is an IPv4 address, otherwise returns `false`
 */
fun String.isIPv4() = toIP()?.isIPv4 ?: false

/**
 * Checks whether the string is an IPv6 address, otherwise returns `false`
 */
fun String.isIPv6() = toIP()?.isIPv6 ?: false

fun String.isCidrFormat(): Boolean {
  val text = StringUtilRt.unquoteString(this)
  val slashIndex = text.indexOf("/")

  if (slashIndex == -1) return false

  val address = text.substring(0, slashIndex)
  val suffix = text.substring(slashIndex + 1, text.length).toIntOrNull() ?: return false

  return address.toIP()?.let {
    when {
      it.isIPv4 -> {
        suffix in 0..32
      }
      it.isIPv6 -> {
        suffix in 0..128
      }
      else -> {
        false
      }
    }
  } ?: false
}
