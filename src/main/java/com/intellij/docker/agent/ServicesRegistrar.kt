/*
 * Holds a process-wide map from typed keys to implementations. Other code calls register to fill
 * it, and lookups such as those in ProxyAwareHttpClientFactory read it back, getting null when
 * nothing is registered.
 */
package com.intellij.docker.agent

import org.jetbrains.annotations.ApiStatus
import javax.net.ssl.SSLContext

/**
 * Simple registry of service implementations, looked up by typed [Key]s.
 */
@ApiStatus.Internal
object ServicesRegistrar {

  @ApiStatus.Internal
  val REGISTRY_SETTINGS_SERVICE: Key<RegistrySettingsService> = Key<RegistrySettingsService>("registrar.settings.service")

  @ApiStatus.Internal
  val ADVANCED_SETTINGS_SERVICE: Key<AdvancedSettingsService> = Key<AdvancedSettingsService>("advanced.settings.service")

  @ApiStatus.Internal
  val PROXY_SETTINGS_SERVICE: Key<() -> ProxyAwareHttpClientFactory.ProxyData?> = Key<() -> ProxyAwareHttpClientFactory.ProxyData?>("proxy.settings.service")

  @ApiStatus.Internal
  val SSL_CONTEXT_PROVIDER_SERVICE: Key<() -> SSLContext?> = Key<() -> SSLContext?>("ssl.context.provider")

  /**
   * A plain, unsynchronized map. Registering again under an equal key replaces the earlier
   * implementation.
   */
  private val services = LinkedHashMap<Key<*>, Any>()

  fun <T : Any> register(key: Key<T>, impl: T) {
    services[key] = impl
  }

  /**
   * Because T is erased, the cast is unchecked. A null result here only means the key is absent.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T> get(key: Key<T>): T? = services[key] as? T

  /**
   * Equality and hashing use only id, so two Key instances with the same id address the same slot
   * whatever their T.
   */
  class Key<T>(private val id: String) {

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false
      other as Key<*>
      return id == other.id
    }

    override fun hashCode(): Int = id.hashCode()
  }

  interface RegistrySettingsService {
    fun getBoolean(key: String): Boolean
  }

  interface AdvancedSettingsService {
    fun getBoolean(key: String): Boolean
  }

}
