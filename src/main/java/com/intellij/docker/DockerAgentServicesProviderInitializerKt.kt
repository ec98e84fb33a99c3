package com.intellij.docker

import com.intellij.docker.agent.ProxyAwareHttpClientFactory
import com.intellij.util.net.ProxyConfiguration
import com.intellij.util.net.ProxyCredentialStore
import com.intellij.util.net.ProxySettings
import java.net.Proxy

internal fun getProxyData(): ProxyAwareHttpClientFactory.ProxyData? {
  val proxyConfig = ProxySettings.getInstance().proxyConfiguration
  // Only a static proxy yields data; any other configuration means no proxy, and every non-SOCKS
  // protocol is treated as HTTP.
  return if (proxyConfig is ProxyConfiguration.StaticProxyConfiguration) {
    ProxyAwareHttpClientFactory.ProxyData(
      type = if (proxyConfig.protocol == ProxyConfiguration.ProxyProtocol.SOCKS) Proxy.Type.SOCKS else Proxy.Type.HTTP,
      host = proxyConfig.host,
      port = proxyConfig.port,
      credentialsProvider = {
        ProxyCredentialStore.getInstance().getCredentials(proxyConfig.host, proxyConfig.port)?.let {
          // Credentials are looked up lazily per request; a missing user name or password becomes
          // an empty string, and no stored entry yields null.
          ProxyAwareHttpClientFactory.ProxyCredentials(it.userName ?: "", it.passwordAsString ?: "")
        }
      }
    )
  }
  else null
}
