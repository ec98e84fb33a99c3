package com.intellij.docker

import com.intellij.docker.agent.ServicesRegistrar
import com.intellij.ide.AppLifecycleListener
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.net.ssl.CertificateManager

class DockerAgentServicesProviderInitializer : AppLifecycleListener {
  override fun appStarted() {
    // Registers bridges so agent code can read settings, proxy and SSL data without depending on
    // the platform APIs directly.
    ServicesRegistrar.register(ServicesRegistrar.ADVANCED_SETTINGS_SERVICE, object : ServicesRegistrar.AdvancedSettingsService {
      override fun getBoolean(key: String): Boolean = AdvancedSettings.getBoolean(key)
    })
    ServicesRegistrar.register(ServicesRegistrar.REGISTRY_SETTINGS_SERVICE, object : ServicesRegistrar.RegistrySettingsService {
      override fun getBoolean(key: String): Boolean = Registry.`is`(key)
    })
    // Proxy data and the SSL context are supplied through lambdas, so each lookup reflects the
    // settings at call time.
    ServicesRegistrar.register(ServicesRegistrar.PROXY_SETTINGS_SERVICE) {
      getProxyData()
    }
    ServicesRegistrar.register(ServicesRegistrar.SSL_CONTEXT_PROVIDER_SERVICE) {
      CertificateManager.getInstance().sslContext
    }
  }
}
