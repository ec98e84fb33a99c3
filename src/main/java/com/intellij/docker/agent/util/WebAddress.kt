package com.intellij.docker.agent.util

class WebAddress(private val rawAddress: String) {
  var protocol: String? = when {
    rawAddress.startsWith(HTTP) -> HTTP
    rawAddress.startsWith(HTTPS) -> HTTPS
    else -> null
  }
    private set

  val address: String
    get() = when (val p = protocol) {
      null -> rawAddress
      else -> this.rawAddress.removePrefix(p)
    }

  fun equalsWithoutProtocol(address: String): Boolean = this.address == WebAddress(address).address

  /**
   * The protocol is assigned after construction because detection only sees the string without a
   * prefix.
   */
  fun withHttpsProtocol(): WebAddress = WebAddress(address).also { it.protocol = HTTPS }

  fun withoutProtocol() = WebAddress(address)

  override fun toString(): String = protocol?.let { it + address } ?: address

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is WebAddress) return false

    if (protocol != other.protocol) return false
    if (address != other.address) return false

    return true
  }

  override fun hashCode(): Int {
    var result = protocol?.hashCode() ?: 0
    result = 31 * result + address.hashCode()
    return result
  }

  companion object {
    private const val HTTP = "http://"
    private const val HTTPS = "https://"
  }

}
