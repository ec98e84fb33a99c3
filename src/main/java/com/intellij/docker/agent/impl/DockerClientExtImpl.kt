/*
 * Wraps a docker-java client built from a DockerClientConfig and uses an Apache HTTP transport
 * with a 10-second connection timeout when no transport is passed in. The companion turns a
 * DockerAgentConfig into a DefaultDockerClientConfig. It starts from the default builder, requires
 * the host to carry a URI scheme, applies TLS verification, the certificate path and the API
 * version, and then validates the built config. Validation only looks for certificate files when
 * the host uses tcp and the SSL config is directory-based. Closing the wrapper closes the docker
 * client.
 */
package com.intellij.docker.agent.impl

import com.fasterxml.jackson.databind.ObjectMapper
import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.github.dockerjava.core.LocalDirectorySSLConfig
import com.github.dockerjava.core.RemoteApiVersion
import com.github.dockerjava.core.util.CertificateUtils
import com.github.dockerjava.httpclient5.ApacheDockerHttpClient
import com.github.dockerjava.transport.DockerHttpClient
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.i18n.DockerAgentBundle
import java.io.IOException
import java.net.URI
import java.time.Duration

internal class DockerClientExtImpl(config: DockerClientConfig, httpClient: DockerHttpClient?) : DockerAgentContext.DockerClientExt {
  /**
   * The mapper is copied once at construction, and the getter hands out a fresh copy on each call,
   * so a caller that reconfigures its mapper cannot change the one this instance holds.
   */
  private val myObjectMapper = config.objectMapper.copy()
  private val myDockerClient: DockerClient

  override val objectMapper: ObjectMapper
    get() = myObjectMapper.copy()

  override val dockerClient: DockerClient
    get() = myDockerClient

  @Throws(IOException::class)
  override fun close() {
    myDockerClient.close()
  }

  init {
    // A transport passed in by the caller takes precedence; otherwise a new Apache transport is
    // built from the host and SSL settings in the config.
    val client = httpClient ?: createApacheHttpClient(config)
    myDockerClient = DockerClientImpl.getInstance(config, client)
  }

  companion object {
    private fun createApacheHttpClient(config: DockerClientConfig): DockerHttpClient {
      val client = ApacheDockerHttpClient.Builder()
        .dockerHost(config.dockerHost)
        .sslConfig(config.sslConfig)
        .connectionTimeout(Duration.ofSeconds(10))
        .build()
      return client
    }

    @JvmStatic
    @Throws(ApiTaskException::class)
    fun DockerAgentConfig.buildClientConfig(remoteApiVersion: RemoteApiVersion): DefaultDockerClientConfig {
      // fall back to an empty builder if the default configuration can't be created
      val builder = try {
        DefaultDockerClientConfig.createDefaultConfigBuilder()
      }
      catch (e: NullPointerException) {
        DefaultDockerClientConfig.Builder()
      }
      catch (e: IllegalArgumentException) {
        DefaultDockerClientConfig.Builder()
      }
      val host = DockerAgentConfig.run { this@buildClientConfig.getDockerHost() }
      if (URI.create(host).scheme == null) {
        throw ApiTaskException(DockerAgentBundle.message("DockerAgentImpl.docker.scheme.is.not.specified"))
      }
      val config = builder
        .withDockerHost(host)
        .withDockerTlsVerify(DockerAgentConfig.run { this@buildClientConfig.isTlsVerifyEnabled() })
        .withDockerCertPath(certificatesPath)
        .withApiVersion(remoteApiVersion)
        .build()
      // Validation runs on the built config because it reads the resolved dockerHost and
      // sslConfig, which only exist after build.
      config.validateConfig()

      return config
    }

    @Throws(ApiTaskException::class)
    private fun DockerClientConfig.validateConfig() {
      val targetUri = dockerHost ?: throw ApiTaskException(DockerAgentBundle.message("DockerAgentImpl.docker.host.is.not.specified"))

      // Non-tcp hosts such as unix sockets skip certificate checks entirely.
      if (targetUri.scheme != "tcp") {
        return
      }
      val ssl = sslConfig
      // When there is no SSL config, or it is not directory-based, no certificate files are
      // checked.
      if (ssl !is LocalDirectorySSLConfig) {
        return
      }
      val certificatesPath = ssl.dockerCertPath ?: throw ApiTaskException(DockerAgentBundle.message("DockerAgentImpl.certificates.path.is.not.specified"))
      // The error message includes the directory that was searched, so a missing certificate can
      // be traced to the configured path.
      if (!CertificateUtils.verifyCertificatesExist(certificatesPath)) {
        throw ApiTaskException(DockerAgentBundle.message("DockerAgentImpl.cant.locate.certificate.files", certificatesPath))
      }
    }
  }
}
