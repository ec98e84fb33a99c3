// Stand-in for the IDE platform's ProxySettings: the configured proxy (direct unless the host sets one).
package com.intellij.util.net

interface ProxySettings {
  fun getProxyConfiguration(): ProxyConfiguration

  fun setProxyConfiguration(proxyConfiguration: ProxyConfiguration)

  companion object {
    private val instance = object : ProxySettings {
      @Volatile
      private var configuration: ProxyConfiguration = ProxyConfiguration.direct

      override fun getProxyConfiguration(): ProxyConfiguration = configuration

      override fun setProxyConfiguration(proxyConfiguration: ProxyConfiguration) {
        configuration = proxyConfiguration
      }
    }

    @JvmStatic
    fun getInstance(): ProxySettings = instance
  }
}
