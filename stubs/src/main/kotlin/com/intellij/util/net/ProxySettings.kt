// Stand-in for the IDE platform's ProxySettings: the configured proxy (direct unless the host sets one).
package com.intellij.util.net

interface ProxySettings {
  var proxyConfiguration: ProxyConfiguration

  companion object {
    private val instance = object : ProxySettings {
      @Volatile
      override var proxyConfiguration: ProxyConfiguration = ProxyConfiguration.direct
    }

    @JvmStatic
    fun getInstance(): ProxySettings = instance
  }
}
