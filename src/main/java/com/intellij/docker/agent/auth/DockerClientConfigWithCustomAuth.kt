/*
 * Wraps a docker-java DefaultDockerClientConfig so that registry credentials come first from a
 * DockerAuthProvider and fall back to the wrapped config. Both the lookup for a single image and
 * the full credential map ask the provider first, blocking the calling thread on its suspend
 * calls. All other settings pass straight through to the wrapped config.
 */
package com.intellij.docker.agent.auth

import com.github.dockerjava.api.model.AuthConfig
import com.github.dockerjava.api.model.AuthConfigurations
import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientConfig
import com.github.dockerjava.core.RemoteApiVersion
import com.github.dockerjava.core.SSLConfig
import com.intellij.docker.agent.DockerRepoTag
import java.net.URI
import kotlinx.coroutines.runBlocking

class DockerClientConfigWithCustomAuth(
  private val authProviderCreator: DockerAuthProvider.Creator,
  private val delegate: DefaultDockerClientConfig,
) : DockerClientConfig {

  /**
   * The provider is built once, on first use, from the wrapped config's docker config path, so
   * nothing is created unless credentials are asked for.
   */
  private val authProvider by lazy {
    authProviderCreator.create(delegate.dockerConfigPath)
  }

  override fun effectiveAuthConfig(imageName: String): AuthConfig? {
    // When the image name has no registry domain, or only a blank one, the provider is skipped and
    // the wrapped config answers alone.
    val domain = DockerRepoTag.fromString(imageName).domain?.takeIf { it.isNotBlank() }
    if (domain != null) {
      val auth = runBlocking { authProvider.getAuthConfig(domain) }
      if (auth != null) {
        return auth
      }
    }
    return delegate.effectiveAuthConfig(imageName)
  }

  override fun getAuthConfigurations(): AuthConfigurations {
    val customResults = mutableMapOf<String, AuthConfig>()
    // Every host the wrapped config already knows is asked of the provider again. Answers are
    // keyed by the returned registryAddress, not by the host that was asked, and null answers are
    // dropped.
    for (nextKnownHost in delegate.authConfigurations.configs.keys.toSet()) {
      val authConfig = runBlocking { authProvider.getAuthConfig(nextKnownHost) }
      customResults.putConfig(authConfig)
    }
    runBlocking {
      authProvider.listAllSupportedHosts().forEach { host ->
        if (!customResults.containsKey(host)) {
          customResults.putConfig(authProvider.getAuthConfig(host))
        }
      }
    }
    // Provider answers replace the wrapped config's entries that have the same key.
    val defaultResult = delegate.authConfigurations
    defaultResult.configs.putAll(customResults)
    return defaultResult
  }

  override fun getDockerHost(): URI = delegate.dockerHost

  override fun getApiVersion(): RemoteApiVersion = delegate.apiVersion

  override fun getRegistryUsername(): String? = delegate.registryUsername

  override fun getRegistryPassword(): String? = delegate.registryPassword

  override fun getRegistryEmail(): String? = delegate.registryEmail

  override fun getRegistryUrl(): String? = delegate.registryUrl

  override fun getSSLConfig(): SSLConfig? = delegate.sslConfig

  companion object {
    private fun MutableMap<String, AuthConfig>.putConfig(config: AuthConfig?) {
      if (config != null) {
        this[config.registryAddress] = config
      }
    }
  }
}
