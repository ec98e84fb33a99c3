/*
 * Registers IDE-backed services with the agent's ServicesRegistrar when the application starts.
 * These are boolean lookups in advanced settings and the registry, the current proxy data, and the
 * SSL context of the certificate manager. The proxy and SSL entries are lambdas, so each reads the
 * settings when it is invoked rather than at registration.
 */
package com.intellij.docker

import com.intellij.docker.agent.ProxyAwareHttpClientFactory
import com.intellij.docker.agent.ServicesRegistrar
import com.intellij.ide.AppLifecycleListener
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.net.ProxyConfiguration
import com.intellij.util.net.ProxyCredentialStore
import com.intellij.util.net.ProxySettings
import com.intellij.util.net.ssl.CertificateManager
import java.net.Proxy

class DockerAgentServicesProviderInitializer : AppLifecycleListener {
  override fun appStarted() {
    ServicesRegistrar.register(ServicesRegistrar.ADVANCED_SETTINGS_SERVICE, object : ServicesRegistrar.AdvancedSettingsService {
      override fun getBoolean(key: String): Boolean = AdvancedSettings.getBoolean(key)
    })
    ServicesRegistrar.register(ServicesRegistrar.REGISTRY_SETTINGS_SERVICE, object : ServicesRegistrar.RegistrySettingsService {
      override fun getBoolean(key: String): Boolean = Registry.`is`(key)
    })
    ServicesRegistrar.register(ServicesRegistrar.PROXY_SETTINGS_SERVICE) {
      getProxyData()
    }
    ServicesRegistrar.register(ServicesRegistrar.SSL_CONTEXT_PROVIDER_SERVICE) {
      CertificateManager.getInstance().sslContext
    }
  }
}

internal fun getProxyData(): ProxyAwareHttpClientFactory.ProxyData? {
  val proxyConfig = ProxySettings.getInstance().proxyConfiguration
  // Only a static proxy configuration yields data; any other configuration kind gives null. A
  // SOCKS protocol maps to Proxy.Type.SOCKS and every other protocol maps to HTTP.
  return if (proxyConfig is ProxyConfiguration.StaticProxyConfiguration) {
    ProxyAwareHttpClientFactory.ProxyData(
      type = if (proxyConfig.protocol == ProxyConfiguration.ProxyProtocol.SOCKS) Proxy.Type.SOCKS else Proxy.Type.HTTP,
      host = proxyConfig.host,
      port = proxyConfig.port,
      credentialsProvider = {
        ProxyCredentialStore.getInstance().getCredentials(proxyConfig.host, proxyConfig.port)?.let {
          // Credentials are looked up by proxy host and port each time the provider runs. A
          // missing user name or password becomes an empty string, and no stored credentials give
          // null.
          ProxyAwareHttpClientFactory.ProxyCredentials(it.userName ?: "", it.passwordAsString ?: "")
        }
      }
    )
  }
  else null
}
