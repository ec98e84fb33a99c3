/*
 * Wraps another auth provider; when the delegate returns null for a host, it builds credentials
 * from the first configured registry whose address matches that host.
 */
package com.intellij.docker.auth

import com.github.dockerjava.api.model.AuthConfig
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.view.registry.DockerRegistryProvider

class DockerRegistryAwareAuthProvider(private val delegate: DockerAuthProvider) : DockerAuthProvider {
  override suspend fun getAuthConfig(host: String): AuthConfig? {
    return delegate.getAuthConfig(host) ?: run {
      DockerRegistryProvider.getFirstRegistryByAddress(host)?.let { registry ->
        val username = registry.username
        val password = registry.passwordSafe
        // A blank username or password is left unset, so a registry without credentials still
        // yields a config carrying only the address.
        AuthConfig().also {
          if (username.isNotBlank()) it.withUsername(username)
          if (password.isNotBlank()) it.withPassword(password)
        }.withRegistryAddress(host)
      }
    }
  }

  override suspend fun listAllSupportedHosts(): List<String> = delegate.listAllSupportedHosts()
}
