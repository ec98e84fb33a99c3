/*
 * Builds a Ktor HttpClient on the Java engine, pulling proxy and SSL settings from
 * ServicesRegistrar at the moment each client is created. The proxy provider function is looked up
 * and invoked separately by getProxyConfig and getProxyHeader, so it runs twice per client. The
 * Proxy-Authorization header is only set inside the proxy branch, so a missing provider or a
 * DIRECT proxy also means no credentials are sent. HttpTimeout is always installed.
 */
package com.intellij.docker.agent

import io.ktor.client.HttpClient
import io.ktor.client.engine.java.Java
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.Base64
import javax.net.ssl.SSLContext
import org.jetbrains.annotations.ApiStatus

/**
 * Creates [HttpClient] instances honoring proxy and SSL settings provided via [ServicesRegistrar] (when available).
 * Falls back to a plain client if the proxy service is not registered.
 */
@ApiStatus.Internal
object ProxyAwareHttpClientFactory {

  /**
   * The password is kept as plain text because getProxyHeader encodes it directly into the Basic
   * header.
   */
  data class ProxyCredentials(val login: String, val plainPassword: String)

  data class ProxyData(
    val type: Proxy.Type,
    val host: String,
    val port: Int,
    val credentialsProvider: (() -> ProxyCredentials?)? = null,
  )


  fun newClientUsingProxyIfPossible(): HttpClient {
    return HttpClient(Java) {
      val proxyConfig = getProxyConfig()
      if (proxyConfig != null) {
        engine {
          proxy = proxyConfig
        }
        // The header goes through defaultRequest, so every request made by this client carries it.
        val proxyHeader = getProxyHeader()
        if (proxyHeader != null) {
          defaultRequest {
            header(
              HttpHeaders.ProxyAuthorization,
              proxyHeader
            )
          }
        }
      }
      val context = getSslContext()
      if (context != null) {
        engine {
          config {
            sslContext(context)
          }
        }
      }
      // Installed without a configuration block, so the plugin's own defaults apply.
      install(HttpTimeout)
    }
  }

  private fun getProxyHeader(): String? {
    val function = ServicesRegistrar.get(ServicesRegistrar.PROXY_SETTINGS_SERVICE)
    val creds = function?.invoke()?.credentialsProvider?.invoke()
    return if (creds != null) {
      // For example, login "u" and password "p" give "u:p", which is encoded to "Basic dTpw".
      val bytes = "${creds.login}:${creds.plainPassword}".toByteArray(Charsets.UTF_8)
      val encoded = Base64.getEncoder().encodeToString(bytes)
      "Basic $encoded"
    } else {
      null
    }
  }

  private fun getProxyConfig(): Proxy? {
    val function = ServicesRegistrar.get(ServicesRegistrar.PROXY_SETTINGS_SERVICE)
    val data = function?.invoke() ?: return null
    // The address is built before the DIRECT check, so host resolution is attempted even for
    // DIRECT. A port outside 0..65535 throws here.
    val address = InetSocketAddress(data.host, data.port)
    return if (data.type == Proxy.Type.DIRECT) {
      null
    } else {
      Proxy(data.type, address)
    }
  }

  private fun getSslContext(): SSLContext? {
    val function = ServicesRegistrar.get(ServicesRegistrar.SSL_CONTEXT_PROVIDER_SERVICE)
    return function?.invoke()
  }
}
