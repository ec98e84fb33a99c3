// Stand-in for the IDE platform's ProxyConfiguration: direct connection, or a static HTTP/SOCKS proxy.
package com.intellij.util.net

sealed interface ProxyConfiguration {
  enum class ProxyProtocol { HTTP, SOCKS }

  interface DirectProxy : ProxyConfiguration

  interface StaticProxyConfiguration : ProxyConfiguration {
    val protocol: ProxyProtocol
    val host: String
    val port: Int
    val exceptions: String
  }

  /**
   * Only a direct connection and a static proxy can be made here, while the platform also offers
   * autodetection and a proxy auto-configuration file.
   */
  companion object {
    @JvmStatic
    val direct: ProxyConfiguration = object : DirectProxy {}

    @JvmStatic
    fun proxy(protocol: ProxyProtocol, host: String, port: Int, exceptions: String = ""): ProxyConfiguration =
      object : StaticProxyConfiguration {
        override val protocol = protocol
        override val host = host
        override val port = port
        override val exceptions = exceptions
      }
  }
}
