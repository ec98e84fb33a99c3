package com.intellij.docker.agent

import com.github.dockerjava.transport.DockerHttpClient
import com.intellij.docker.agent.client.DockerApacheSocketBasedClient
import java.net.Socket

interface DockerAgentConfig {
  /**
   * Java callers can omit the client because of JvmOverloads, and the default lambda then yields
   * null.
   */
  data class Impl @JvmOverloads constructor(override val apiUrl: String,
                                            override val certificatesPath: String?,
                                            override val customHttpClient: () -> DockerHttpClient? = { null }) : DockerAgentConfig

  /** Docker API endpoint */
  val apiUrl: String

  /** Path to host certificates, which will be used */
  val certificatesPath: String?

  /**
   * Provides custom https client for whatever purpose if instance of Docker Agent is backed by some
   * custom logic.
   * Method should not build new client every time it is called, but cached instance should be provided.
   */
  val customHttpClient: () -> DockerHttpClient?

  class WithConnectionViaSocket(socketProvider: () -> Socket) :
    DockerAgentConfig by Impl(HTTP_PROTOCOL_PREFIX + "127.0.0.1", null,
                              customHttpClient = { DockerApacheSocketBasedClient { socketProvider() } })

  companion object {
    private const val HTTP_PROTOCOL_PREFIX = "http://"
    private const val HTTPS_PROTOCOL_PREFIX = "https://"
    private const val TCP_PROTOCOL_PREFIX = "tcp://"

    fun DockerAgentConfig.isTlsVerifyEnabled(): Boolean {
      return apiUrl.startsWith(HTTPS_PROTOCOL_PREFIX)
    }

    @JvmStatic
    fun DockerAgentConfig.getDockerHost(): String {
      val dockerHost: String = apiUrl.replacePrefix(HTTP_PROTOCOL_PREFIX, TCP_PROTOCOL_PREFIX)
      return dockerHost.replacePrefix(HTTPS_PROTOCOL_PREFIX, TCP_PROTOCOL_PREFIX)
    }

    private fun String.replacePrefix(oldPrefix: String, newPrefix: String): String {
      // A string without the prefix is returned as is, so this can be applied repeatedly.
      return if (startsWith(oldPrefix)) newPrefix + substring(oldPrefix.length) else this
    }
  }
}
