/*
 * Exposes dockerServer of a bound DockerComposeTargetEnvironmentConfiguration as a readable and
 * writable property reference, so callers can use get and set without knowing the receiver's type.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.remoteServer.configuration.RemoteServer
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerComposeTargetConfigurableCreatePanelPanelClosure1x3x1(target: Any?) : MutablePropertyReference0Impl(target, DockerComposeTargetEnvironmentConfiguration::class.java, "dockerServer", "getDockerServer()Lcom/intellij/remoteServer/configuration/RemoteServer;", 0) {
  override fun get() = (this.receiver as DockerComposeTargetEnvironmentConfiguration).dockerServer

  /**
   * The value is cast to a nullable server; null stores no server name.
   */
  override fun set(value: Any?) {
    (this.receiver as DockerComposeTargetEnvironmentConfiguration).dockerServer = value as RemoteServer<DockerCloudConfiguration>?
  }
}
