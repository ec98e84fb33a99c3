/*
 * Describes a JSON shape, read with kotlinx.serialization, whose host object carries an optional
 * remote socket and a required rootless flag.
 */
package com.intellij.docker.agent.cli.podman

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PodmanInfo(@SerialName("host") val host: HostInfo) {

  @Serializable
  data class HostInfo(
    @SerialName("remoteSocket") val remoteSocket: RemoteSocket? = null,
    @SerialName("security") val security: SecurityInfo,
  ) {
    @Serializable
    data class RemoteSocket(
      val path: String? = null,
      val exists: Boolean? = null,
    )

    @Serializable
    data class SecurityInfo(
      @SerialName("rootless") val rootless: Boolean,
    )
  }
}
