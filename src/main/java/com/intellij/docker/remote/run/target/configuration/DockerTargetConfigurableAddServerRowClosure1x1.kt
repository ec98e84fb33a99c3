/*
 * Mutable property reference to dockerServer of a bound DockerTargetEnvironmentConfiguration.
 * Reads go through that property's name lookup. Set casts the value unchecked to a RemoteServer of
 * DockerCloudConfiguration, so a wrongly typed server is not caught at this point.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.remoteServer.configuration.RemoteServer
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerTargetConfigurableAddServerRowClosure1x1(receiver: Any?) : MutablePropertyReference0Impl(
  receiver, DockerTargetEnvironmentConfiguration::class.java, "dockerServer",
  "getDockerServer()Lcom/intellij/remoteServer/configuration/RemoteServer;", 0) {
  override fun get(): Any? = (receiver as DockerTargetEnvironmentConfiguration).dockerServer
  override fun set(value: Any?) {
    @Suppress("UNCHECKED_CAST")
    (receiver as DockerTargetEnvironmentConfiguration).dockerServer = value as RemoteServer<DockerCloudConfiguration>?
  }
}
